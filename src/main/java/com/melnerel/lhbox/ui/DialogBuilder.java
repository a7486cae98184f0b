/*
 * Builds a Dialog from the R.layout.dialog layout through chained setters that look up views by id
 * and change them in place. Title, message and button text accept either a string resource id or a
 * String. Each button dismisses the dialog, then tells a DialogListener which side was pressed.
 * create removes the button row when no button was set and returns the Dialog.
 */
package com.melnerel.lhbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerel.lhbox.R;

/**
 * 用来创建自定义Dialog的工具类<br/>
 * 用法：new DialogBuilder(context).setXxx().setXxx().create();
 */
public class DialogBuilder {
	Context context;
	Dialog dialog;
	Button leftBtn;
	public DialogBuilder(Context context) {
		this.context = context;
		Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog);
		// 设置Dialog的宽度
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		float density = context.getResources()
				.getDisplayMetrics().density;// 获取屏幕密度
		// The width is 280 dp in pixels, e.g. 560 at density 2.0, written into the window's
		// attribute object.
		lp.width = (int) (280 * density);
		this.dialog = dialog;
	}

	public DialogBuilder setTitle(Object titleParam) {
		TextView title = getView(R.id.title);
		title.setText(parseParam(titleParam));
		return this;
	}

	/** 设置对话框显示一段消息 */
	public DialogBuilder setMessage(Object messageParam) {
		TextView message = getView(R.id.message);
		message.setText(parseParam(messageParam));
		return this;
	}

	/** 自定义对话框消息区域的显示内容或样式 */
	public DialogBuilder setView(View customView) {
		ViewGroup messageLayout = getView(R.id.message_layout);
		TextView message = getView(R.id.message);
		// The default message TextView is taken out and the custom view placed in message_layout.
		// Later lookups of R.id.message find nothing unless the custom view carries that id.
		messageLayout.removeView(message);
		messageLayout.addView(customView);
		return this;
	}

	/** 自定义对话框消息区域的显示内容或样式 */
	public DialogBuilder setView(int layoutResId) {
		ViewGroup messageLayout = getView(R.id.message_layout);
		TextView message = getView(R.id.message);
		messageLayout.removeView(message);
		// Inflating with messageLayout as the root attaches the new views to it directly.
		LayoutInflater.from(context)
				.inflate(layoutResId, messageLayout);
		return this;
	}

	/**
	 * 设置Dialog弹出后的按钮，左右各一个 <br/>
	 * 如果rightBtnParam为null表示只有左边一个按钮，右边那个消失
	 */
	public DialogBuilder setButtons(Object leftBtnParam, Object rightBtnParam,
			final DialogListener listener) {
		// 左边按钮
		Button leftButton = getView(R.id.left);
		leftButton.setText(parseParam(leftBtnParam));
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses before calling the listener, so the callback receives a dialog that is
				// already dismissed; which is 0 for this left button.
				dialog.dismiss();
				if (listener != null)
					listener.onDialogButtonClick(dialog, 0);
			}
		});
		// Recording the left button tells create to keep the button row.
		leftBtn = leftButton;
		// 右边按钮
		Button rightButton = getView(R.id.right);
		if (rightBtnParam == null) {
			// 移除第二个按钮
			ViewGroup parent = (ViewGroup) rightButton.getParent();
			ViewGroup buttonRowParent = (ViewGroup) parent.getParent();
			buttonRowParent.removeView(parent);
		} else {
			rightButton.setText(parseParam(rightBtnParam));
			rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null)
						listener.onDialogButtonClick(dialog, 1);
				}
			});
		}
		return this;
	}

	/**
	 * 设置Dialog的左边一个按钮
	 */
	public DialogBuilder setButton(Object leftBtnParam,
			final DialogListener listener) {
		return setButtons(leftBtnParam, null, listener);
	}

	/** 根据id获取对话框内某个控件 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		if (dialog == null)
			return null;
		// Unchecked cast to the type the caller expects; if the id belongs to a different view
		// type, a ClassCastException is thrown where the result is assigned.
		return (T) dialog.findViewById(id);
	}

	// 设置按钮和标题的方法中，兼容string和int
	private String parseParam(Object param) {
		// An Integer is read as a string resource id and a String is used as is; any other type,
		// including null, leaves the text null.
		String text = null;
		if (param instanceof Integer) {
			// 如果传入int就查找相应字符串
			int id = (Integer) param;
			text = context.getString(id);
		} else if (param instanceof String) {
			text = param.toString();
		}
		return text;
	}

	/** 根据构建的Dialog对象，处理界面使其符合要求，完成构建Dialog */
	public Dialog create() {
		// 如果没有设置按钮，就移除按钮区域
		if (leftBtn == null) {
			// Runs only when neither setButtons nor setButton was called; the whole btns_layout is
			// removed from root.
			LinearLayout btnsLayout = getView(R.id.btns_layout);
			LinearLayout root = getView(R.id.root);
			root.removeView(btnsLayout);
		}
		return dialog;
	}

	public interface DialogListener {
		/**
		 * Dialog按钮被点击时的回调<br/>
		 * 
		 * @param dialog
		 *            被点击按钮的对话框对象
		 * @param which
		 *            0代表左边按钮，1代表右边按钮
		 */
		public void onDialogButtonClick(Dialog dialog, int which);

	}
}
