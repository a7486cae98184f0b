/*
 * Activity whose role depends on the extras it is started with. WebUrl carries an ad as JSON: the
 * page opens in a BrowserPanel with five toolbar buttons, and a click report may be scheduled.
 * NOTID asks in a dialog whether to keep or cancel a download, HideNOTID removes a notification,
 * and Wall shows a BoutiqueLayout; anything else finishes the activity. sPostClicked gates the
 * click report, and the back key sets sBackPressed.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import org.json.JSONException;
import org.json.JSONObject;

public class TordenixAdActivity extends Activity {
	public BrowserPanel contentView;
	/**
	 * These ids are looked up after setContentView, so BrowserPanel's buttons must carry ids 1 to
	 * 5.
	 */
	private int btnBackId = 1;
	private int btnForwardId = 2;
	private int btnReloadId = 3;
	private int btnBrowseId = 4;
	private int btnCloseId = 5;
	String adUrl;
	public static boolean sPostClicked = false;
	public static boolean sBackPressed = false;
	int notificationId = -1;
	DownloadManager downloadManager;
	private String wallUrl;

	/**
	 * True only when the text parses as an int, so null, "12a" or "99999999999" give false.
	 */
	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			String adJson = intent.getStringExtra("WebUrl");
			if (adJson != null) {
				String url = null;
				int postDelaySeconds = 0;
				int clickTime = 0;
				String code = null;
				String clickPi = null;
				String adTid = null;
				int type = 0;

				int isPost = 0;
				// Every key is required: a missing key or a wrong type throws JSONException, and
				// the activity finishes before showing anything.
				try {
					JSONObject jsonObj = new JSONObject(adJson);
					code = jsonObj.getString("Code");
					isPost = jsonObj.getInt("IsPost");
					url = jsonObj.getString("Url");
					adTid = jsonObj.getString("AdTID");
					clickPi = jsonObj.getString("ClickPI");
					clickTime = jsonObj.getInt("ClickTime");
					postDelaySeconds = jsonObj.getInt("PostTime");
					type = jsonObj.getInt("Type");
					adUrl = url;

				} catch (JSONException e) {
					finish();
					return;
				}
				// The report is scheduled only when IsPost is 1 and sPostClicked is false.
				// PostTime is in seconds, so a value of 3 delays it 3000 ms.
				if (isPost == 1 && !sPostClicked) {
					{
						ClickReportRunnable clickReport = new ClickReportRunnable(
								this, type, code, adTid, clickPi,
								"" + clickTime);
						new Handler().postDelayed(clickReport, postDelaySeconds * 1000);
					}
				}

				this.contentView = new BrowserPanel(this, url);
				// The no-title feature is requested before setContentView, as Android requires.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(this.contentView);

				this.contentView.setListener(new CloseFlagListener(this));
				findViewById(this.btnBackId)
						.setOnClickListener(new FirstButtonClickListener(this));
				findViewById(this.btnForwardId)
						.setOnClickListener(new SecondButtonClickListener(this));
				findViewById(this.btnReloadId)
						.setOnClickListener(new ThirdButtonClickListener(this));
				findViewById(this.btnBrowseId)
						.setOnClickListener(new WebsiteClickListener(this));
				findViewById(this.btnCloseId)
						.setOnClickListener(new CloseClickListener(this));
			} else {
				// The notification id must parse as an int; otherwise the HideNOTID and Wall
				// extras are tried.
				String strNotification = intent.getStringExtra("NOTID");
				if ((strNotification != null) && (isNumeric(strNotification))) {
					this.notificationId = Integer.parseInt(strNotification);
					this.downloadManager = DownloadManager.getInstance();
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					new AlertDialog.Builder(TordenixAdActivity.this)
							.setTitle("提示")
							.setMessage("是否退出下载?")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("继续下载",
									new FinishDialogClickListener(this))
							.setNegativeButton("取消下载",
									new NotificationCancelClickListener(this))
							.show();
				} else {
					String strHideNotification = intent
							.getStringExtra("HideNOTID");
					// With HideNOTID set, the activity finishes, after cancelling both the
					// download manager's entry and the system notification when the value is
					// numeric; the Wall check below still runs.
					if (strHideNotification != null) {
						requestWindowFeature(Window.FEATURE_NO_TITLE);
						if (isNumeric(strHideNotification)) {
							int id = Integer.parseInt(strHideNotification);
							this.downloadManager = DownloadManager
									.getInstance();
							this.downloadManager.cancelNotification(id);
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(id);
						}
						finish();
					}
					String wall = intent.getStringExtra("Wall");
					if (wall != null) {
						this.wallUrl = wall;
						LayoutHandler handler = new LayoutHandler(this);
						BoutiqueLayout wallLayout = new BoutiqueLayout(this, this.wallUrl,
								handler);
						requestWindowFeature(Window.FEATURE_NO_TITLE);
						setContentView(wallLayout);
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

	/**
	 * Every key is consumed, and only back acts, setting sBackPressed and closing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sBackPressed = true;
			finish();
		}
		return true;
	}

	static Logger logger = new Logger(TordenixAdActivity.class.getSimpleName());

}
