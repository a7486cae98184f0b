package cn.tordenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class TordenixAdActivity extends Activity {
	public BrowserPanel contentView;
	private int btnBackId = 1;
	private int btnRefreshId = 2;
	private int btnForwardId = 3;
	private int btnCloseId = 4;
	private int btnHomeId = 5;
	String adUrl;
	final Activity self = this;
	public static boolean sPostClicked = false;
	public static boolean sBackPressed = false;
	int notificationId = -1;
	DownloadManager downloadManager;
	private String wallUrl;

	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
		} catch (Exception localException) {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			String strUrl = intent.getStringExtra("WebUrl");
			if (strUrl != null) {
				// log text, built but not written anywhere
				String loadingMessage = "***Loading In WebView:" + strUrl;
				String Url = null;
				int iPostTime = 0;
				int iClickTime = 0;
				String strCode = null;
				String strClickPI = null;
				String strAdTID = null;
				int iType = 0;

				int iIsPost = 0;
				try {
					JSONObject jsonObj = new JSONObject(strUrl);
					strCode = jsonObj.getString("Code");
					iIsPost = jsonObj.getInt("IsPost");
					Url = jsonObj.getString("Url");
					strAdTID = jsonObj.getString("AdTID");
					strClickPI = jsonObj.getString("ClickPI");
					iClickTime = jsonObj.getInt("ClickTime");
					iPostTime = jsonObj.getInt("PostTime");
					iType = jsonObj.getInt("Type");
					adUrl = Url;

				} catch (JSONException e) {
					String errorMessage = "Json Error:" + e.toString();
					finish();
					return;
				}
				String postMessage = "IsPost:" + iIsPost + "g_bPostClick:"
						+ sPostClicked;
				if (iIsPost == 1 && !sPostClicked) {
					{
						ClickReportRunnable thread = new ClickReportRunnable(
								this, iType, strCode, strAdTID, strClickPI,
								"" + iClickTime);
						new Handler().postDelayed(thread, iPostTime * 1000);
					}
				}

				this.contentView = new BrowserPanel(this, Url);
				requestWindowFeature(1);
				setContentView(this.contentView);

				this.contentView.setListener(new CloseFlagListener(this));
				((ImageButton) findViewById(this.btnBackId))
						.setOnClickListener(new FirstButtonClickListener(this));
				((ImageButton) findViewById(this.btnRefreshId))
						.setOnClickListener(new SecondButtonClickListener(this));
				((ImageButton) findViewById(this.btnForwardId))
						.setOnClickListener(new ThirdButtonClickListener(this));
				((ImageButton) findViewById(this.btnCloseId))
						.setOnClickListener(new WebsiteClickListener(this));
				((ImageButton) findViewById(this.btnHomeId))
						.setOnClickListener(new CloseClickListener(this));
			} else {
				String strNotification = intent.getStringExtra("NOTID");
				if ((strNotification != null) && (isNumeric(strNotification))) {
					String notificationMessage = "***通知ID:" + strNotification;
					this.notificationId = Integer.parseInt(strNotification);
					this.downloadManager = DownloadManager.getInstance();
					requestWindowFeature(1);
					new AlertDialog.Builder(TordenixAdActivity.this)
							.setTitle("提示")
							.setMessage("是否退出下载?")
							.setIcon(17301543)
							.setPositiveButton("继续下载",
									new FinishDialogClickListener(this))
							.setNegativeButton("取消下载",
									new NotificationCancelClickListener(this))
							.show();
				} else {
					String strHideNotification = intent
							.getStringExtra("HideNOTID");
					if (strHideNotification != null) {
						requestWindowFeature(1);
						if (isNumeric(strHideNotification)) {
							int id = Integer.parseInt(strHideNotification);
							this.downloadManager = DownloadManager
									.getInstance();
							this.downloadManager.cancelNotification(id);
							NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
							notificationManager.cancel(id);
						}
						finish();
					}
					String wall = intent.getStringExtra("Wall");
					if (wall != null) {
						this.wallUrl = wall;
						String wallMessage = "***Loading In WebView:" + this.wallUrl;
						LayoutHandler handler = new LayoutHandler(this);
						BoutiqueLayout l = new BoutiqueLayout(this, this.wallUrl,
								handler);
						requestWindowFeature(1);
						setContentView(l);
					} else {
						finish();
					}
				}
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 4) {
			sBackPressed = true;
			finish();
		}
		return true;
	}

	static Logger logger = new Logger(TordenixAdActivity.class.getSimpleName());

}
