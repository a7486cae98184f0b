/*
 * Builds a six-row main menu whose rows open other screens, starts the Lottery service and loads
 * advert data in the background. Adverts are fetched on an AsyncTask that retries every five
 * seconds until it gets a map or the activity is destroyed. The map is then stored in the static
 * adData and announced by broadcast. A background version check may show an update dialog, and it
 * then hands off to checkNewReply, which can open HuiFuActivity. OpenInfoReceiver re-runs the
 * advert fetch on request, and onDestroy stops the service, unregisters the receiver and sets quit
 * to end the retry loop.
 */
package com.melnerel.lhbox.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.cons.LhCons;
import com.melnerel.lhbox.model.Advert;
import com.melnerel.lhbox.service.Lottery;
import com.melnerel.lhbox.ui.DialogBuilder;
import com.melnerel.lhbox.ui.DialogBuilder.DialogListener;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;
import com.melnerel.lhbox.util.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;

public class MainMenu extends ListActivity {
	/**
	 * Created on the main thread with the activity, so Runnables posted from the worker threads in
	 * checkVersion and checkNewReply run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Static, so it outlives this instance and any class can read it. It stays null until the
	 * first successful fetch and is replaced as a whole on each later success.
	 */
	public static HashMap<String, ArrayList<Advert>> adData;
	private OpenInfoReceiver receiver;
	/**
	 * Written on the main thread in onDestroy and read by the AsyncTask worker in its retry loop;
	 * volatile makes the write visible to that thread.
	 */
	private volatile boolean quit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_menu);
		
		// Registered here for broadcasts with CMD REFRESH_MAINMENU_ADS, which trigger a fresh advert fetch.
		receiver = new OpenInfoReceiver();
		IntentFilter filter = new IntentFilter(Lottery.REFRESH_OPENINFO_ACTION);
		registerReceiver(receiver, filter);
		
		// ListActivity supplies this list from the content view, so main_menu must contain a
		// ListView with the id android.R.id.list.
		ListView list = getListView();//系统已经获得了list
		TextView versionText = (TextView)this.findViewById(R.id.version);
		versionText.setText("v" + ConverterMgr.getVersionName());
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		// Row i takes images[i] and texts[i], and onListItemClick opens classes[i], so all three
		// orders must stay aligned.
		int[] images = {
				R.drawable.menu1, R.drawable.menu2, R.drawable.menu3,
				R.drawable.menu8, R.drawable.menu4,
				R.drawable.menu6};
		String[] texts = getResources().getStringArray(R.array.mainmenu);
		// The count is fixed at six, so the mainmenu string array needs at least six entries, or
		// texts[i] throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<6; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image1", images[i]);
			map.put("text", texts[i]);
			map.put("image2", R.drawable.menu7);
			data.add(map);
		}//for
		
		// The map keys and view ids are paired by position: image1 to R.id.image1, text to
		// R.id.text and image2 to R.id.image2.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.main_menu_item, 
				new String[]{"image1", "text", "image2"},
				new int[]{R.id.image1, R.id.text, R.id.image2});
		list.setAdapter(adapter);
		checkVersion();
		
		Intent intent = new Intent(MainMenu.this, Lottery.class);
		// Paired with stopService in onDestroy.
		startService(intent);
		
		handleAdsInfo();
	}
	
	private void handleAdsInfo()
	{
		// The single String parameter is the request argument passed to execute. Progress is not
		// used, and the result is the advert map or null.
		new AsyncTask<String, String, HashMap<String, ArrayList<Advert>>>(){
			@Override
			protected HashMap<String, ArrayList<Advert>> doInBackground(
					String... params) {
				try
				{
					LogWriter.write("请求广告信息："+params[0]);
					HashMap<String, ArrayList<Advert>> map = DataTask.getAdsInfo(params[0]);
					// Counts retries only for the log line.
					int i = 0;
					// A null map means the fetch failed and is retried after five seconds. For
					// example, two failures and then a success make three calls and about ten
					// seconds of sleep. If quit becomes true, the loop stops and null can be
					// returned.
					while(!quit && map==null)
					{
						LogWriter.write("5s后继续请求广告：" + (i++));
						Thread.sleep(5000);
						map = DataTask.getAdsInfo(params[0]);
					}
					return map;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, ArrayList<Advert>> result) {
				// On null, adData keeps its previous value.
				if(result!=null)
				{
					// Stores the map before broadcasting CMD REFRESH_CONTENT_ADS, so receivers of the broadcast see
					// the new data.
					adData = result;
					Intent intent = new Intent(Lottery.REFRESH_OPENINFO_ACTION);
					intent.putExtra(Lottery.CMD, Lottery.REFRESH_CONTENT_ADS);
					sendBroadcast(intent);
					super.onPostExecute(result);
				}
			}
		}.execute(LhCons.GUANGGAO);
	}
	
	private void checkVersion()
	{
		// Without a network, neither the version check nor the reply check is started from here.
		if(CheckNetwork.isNetworkAvailable(this))
		{
			new Thread()//从网络获取APP版本号，若有新版本显示提示信息
			{
				public void run()
				{
					// data[0] is compared with the installed version name and data[2] is shown as
					// the update text; data[1] is not read here.
					final String[] data = DataTask.getVersionInfo();
					final String version = ConverterMgr.getVersionName();
					// When no version info is returned, checkNewReply is called directly on this
					// worker thread; it only checks the network and starts another thread.
					if(data != null)
						handler.post(new Runnable()
						{
							@Override
							public void run() {
								// Any difference in the string shows the dialog, whether the
								// server's version is higher or lower.
								if(!version.equals(data[0]))//有新版本，后台检查结束
								{
									String message = "当前版本："+version+
											" 最新版本："+data[0]+"\n"+
											"更新内容："+data[2];
									LogWriter.write(message);
									TextView text = new TextView(MainMenu.this);
									text.setTextColor(Color.BLACK);
									text.setTextSize(15);
									text.setLineSpacing(1.2f, 1.2f);
									text.setText(message);
									new DialogBuilder(MainMenu.this)
									.setTitle("版本更新提示").setView(text)
									.setButtons("马上更新", "暂不更新", new DialogListener(){
										@Override
										public void onDialogButtonClick(Dialog dlg, int btn) {
											// Button 0 opens the download page in a viewer and
											// skips the reply check. The other button dismisses
											// the dialog and continues with checkNewReply.
											if(btn == 0)
											{
												Uri uri = Uri.parse("http://download.example/6hbd/");
										        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										        startActivity(intent);
											}
											else
											{
												dlg.dismiss();
												checkNewReply();
											}
										}
									}).create().show();;
								}
								else
									checkNewReply();
							}
						});
					else
						checkNewReply();
				}//run end
			}.start();
		}
	}
	
	/**
	 * Runs DataTask.checkReply on a worker thread and, only if it returns true, starts
	 * HuiFuActivity on the main thread through handler.
	 */
	private void checkNewReply()
	{
		if(CheckNetwork.isNetworkAvailable(this))
		{
			new Thread(){
				@Override
				public void run() {
					if(DataTask.checkReply())
					{
						handler.post(new Runnable(){
							@Override
							public void run() {
								Intent intent = new Intent(
										MainMenu.this, HuiFuActivity.class);
								startActivity(intent);
							}});
					}
				}
			}.start();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes this array directly, so its order must match the six rows built in
		// onCreate.
		Class<?>[] classes =
			{OpenResult.class, HistoryInfo.class, StaticsNews.class,
				LiuheImage.class, LuckChooseActivity.class, AboutApp.class};
		
		Intent intent = new Intent(this, classes[position]);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate must be unregistered here. Setting quit ends the
		// advert retry loop at its next check, which can be up to five seconds later while the
		// worker sleeps.
		super.onDestroy();
		//关闭数据刷新器
		Intent intent = new Intent(this, Lottery.class);
		stopService(intent);
		unregisterReceiver(receiver);
		
		quit = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The confirm dialog shows on Back. The key is not passed on to the default handling,
			// which would close the screen before the user answers.
			new DialogBuilder(this).setTitle("溫馨提示").setMessage("您要退出六合宝典嗎？")
			.setButtons("確定", "取消", new DialogListener() {
				@Override
				public void onDialogButtonClick(Dialog dlg, int btn) {
					// Only the first button finishes the activity, and onDestroy then runs the
					// cleanup.
					if(btn == 0)//OK
					{
						dlg.dismiss();
						MainMenu.this.finish();
					}
				}
			}).create().show();;
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * An inner class, so it can call the enclosing activity's handleAdsInfo.
	 */
	class OpenInfoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to REFRESH_OPEN_CODE when no CMD extra is present. Only REFRESH_MAINMENU_ADS does anything here.
			int cmd = intent.getIntExtra(Lottery.CMD, Lottery.REFRESH_OPEN_CODE);
			if(cmd == Lottery.REFRESH_MAINMENU_ADS)
			{
				LogWriter.write("收到通知刷新广告");
				handleAdsInfo();
			}
		}
	}
}
