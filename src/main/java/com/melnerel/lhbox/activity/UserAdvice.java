/*
 * Collects a contact string and feedback text, checks that neither is empty, and posts them
 * through DataTask.postAdvice on a background thread. The handler built in onCreate gets the
 * Boolean outcome back on the main thread. It then re-enables the submit button, clears both
 * fields on success and shows a result dialog. The submit button stays disabled from the click
 * until a validation toast or the handler reply, so a second tap during a post does nothing. The
 * other button opens HuiFuActivity.
 */
package com.melnerel.lhbox.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.ui.DialogBuilder;
import com.melnerel.lhbox.util.DataTask;

/**
 * 提交用户建议
 */
public class UserAdvice extends BasicActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.user_advice);
		setGuideResId(R.drawable.huifu);
		postBtn = (Button) findViewById(R.id.post_btn);  //提交
		huifu=(Button)findViewById(R.id.huifu);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		postBtn.setOnClickListener(new BtnListener());
		huifu.setOnClickListener(new BtnListener());
		// Created here on the main thread, so handleMessage runs there and may touch the views.
		// The worker thread in BtnListener only sends it a message whose obj is the Boolean
		// returned by postAdvice.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				postBtn.setEnabled(true);
				boolean result = (Boolean)msg.obj;
				// Fields are cleared only on success, so after a failure the user can resubmit the
				// same text unchanged.
				if (result) {
					nameEdit.setText("");
					contentEdit.setText("");
				}
				progdialog.dismiss();
				String hint = result ? "提交成功" : "提交失败,请重新提交";
				// Skipped when the activity is finishing, because a dialog cannot be attached to a
				// window that is going away.
				if (!isFinishing())         //显示是否发送成功
					new DialogBuilder(UserAdvice.this)
							.setTitle("温馨提示")
							.setMessage(hint)
							.setButton("确定",
									new DialogBuilder.DialogListener() {

										@Override
										public void onDialogButtonClick(
												Dialog dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Any request to build the options menu closes this screen, and returning false means no
		// menu is shown.
		finish();
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.post_btn:
				// Disabled before validation. Each failing check below turns it back on, and on
				// the posting path only the handler does.
				postBtn.setEnabled(false);
				final String name = nameEdit.getText().toString();
				final String content = contentEdit.getText().toString();
				if (name.equals("") || name == null) {
					Toast.makeText(UserAdvice.this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
					postBtn.setEnabled(true);
				} else if (content.equals("") || content == null) {
					Toast.makeText(UserAdvice.this, "请输入您想反馈的内容", Toast.LENGTH_SHORT).show();
					postBtn.setEnabled(true);
				} else {
					progdialog = CustomProgressDialog.createDialog(UserAdvice.this);
					progdialog.setMessage("");
					progdialog.show();
					new Thread() {

						public void run() {
							boolean result = DataTask.postAdvice(name, content);
							Message msg = new Message();
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}.start();
				}
				break;
			case R.id.huifu:                      //进入回复用户建议的界面
				Intent intent=new Intent(UserAdvice.this,HuiFuActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	Button postBtn,huifu;
	EditText nameEdit,contentEdit;
	private CustomProgressDialog progdialog = null;
	Handler handler;
}
