/*
 * Shows a web image gallery in a WebView with back, forward and return-to-menu buttons, and saves
 * the current picture when the page is an image. onPageFinished records the page address in
 * pageUrl and shows the download button only for .jpg or .png addresses. Pressing that button runs
 * HttpDownloader on a worker thread into SAVE_DIR, and the downloader's result code is sent to the
 * main-thread handler, which turns it into a toast. An interstitial ad is requested only when the
 * network is available, shown once it arrives and stopped in onDestroy.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.adchina.android.ads.api.AdInterstitial;
import com.adchina.android.ads.api.AdInterstitialListener;
import com.melnerel.lhbox.R;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.HttpDownloader;

public class LiuheImage extends Activity implements AdInterstitialListener
{
	private AdInterstitial adItst;
	private final String ITST_ID = "YOUR_ITST_ID";
	private WebView webview;
	private Button back;
	private Button go;
	private Button backtomenu;
	private Button download;
	private CustomProgressDialog progdialog = null;
	/**
	 * Written by onPageFinished on the UI thread and read by the download thread; it stays null
	 * until a page has finished loading.
	 */
	String pageUrl;
	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * show toasts. The codes match downfile: 0 saved, 1 already present, -1 failed; any other
	 * value shows nothing.
	 */
	private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			Toast.makeText(LiuheImage.this, "圖片下載成功！保存路径:/sdcard/"+SAVE_DIR, Toast.LENGTH_LONG).show();
			break;
		case -1:
			Toast.makeText(LiuheImage.this, "圖片下載失敗！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(LiuheImage.this, "圖片已存在！保存路径:/sdcard/"+SAVE_DIR, Toast.LENGTH_LONG).show();
			break;
		}
	}
 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.liuheimage);
		webview = (WebView) findViewById(R.id.webview);
		backtomenu = (Button)findViewById(R.id.backto_menu);
		go=(Button)findViewById(R.id.go);
		back=(Button)findViewById(R.id.back);
		download=(Button)findViewById(R.id.download);
		bindListeners();

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation inside this WebView, so
			// the back and forward buttons walk its own history.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			     public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				}
			     // The download button is shown only while the finished page URL ends in .jpg or
			     // .png, so pageUrl is an image address whenever the button can be pressed.
			     public void onPageFinished(WebView view, String url) {      
				// pageUrl takes the WebView's current URL, while the visibility test below uses
				// the url argument.
				pageUrl = webview.getUrl();  
				if(url.endsWith(TYPE_JPG) || url.endsWith(TYPE_PNG)){				
					download.setVisibility(View.VISIBLE);	
				}else{
					download.setVisibility(View.INVISIBLE);	
				}
			    }
		});
		
		// Without a network the page is never loaded and adItst stays null, which is why onDestroy
		// and onReceivedItstAd check for null.
		if (CheckNetwork.isNetworkAvailable(this)) {
			webview.loadUrl("http://1393.me/search/tag/六合彩图库");
			addItstView();
		} else {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
					.show();
			webview.setVisibility(View.GONE);
		}

	}
	


	// ========================== 应用间广告 ==========================
	private void addItstView() {
		adItst = new AdInterstitial(this, ITST_ID);
		adItst.setAdInterstitialListener(this);
		adItst.start();
	}

	/**
	 * Dereferences the button fields, so it must run after the findViewById calls in onCreate.
	 */
	private void bindListeners(){
		back.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						webview.goBack();		
					}});
		
		go.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						webview.goForward();		
					}});
		
		backtomenu.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();		
					}});
		
		download.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A fresh dialog is created on each press and replaces the one held in the
						// field.
						progdialog = CustomProgressDialog.createDialog(LiuheImage.this);
				        progdialog.setMessage("");
						progdialog.show();
						new Thread() {
									public void run() {
										HttpDownloader httpDownLoader = new HttpDownloader();
										// Blocking network call kept off the UI thread; the
										// returned code picks which handler message is sent.
										int result = httpDownLoader.downfile(pageUrl,
												SAVE_DIR);
										if (result == 0) {	
							                 progdialog.dismiss();
											Log.i("tag", "圖片下載成功！");
											handler.sendEmptyMessage(0);
										} else if (result == 1) {
											Log.i("tag", "圖片已存在！");
											progdialog.dismiss();
											handler.sendEmptyMessage(1);
										} else if (result == -1) {
										    progdialog.dismiss();
											Log.i("tag", "圖片下載失敗！");
											handler.sendEmptyMessage(-1);
										}
									}
								}.start();

					}});
	}
	/**
	 * Used both as the download directory and in the toast text that reports the save path.
	 */
	private static final String SAVE_DIR = "LHBD";
	private static final String TYPE_JPG = ".jpg";
	private static final String TYPE_PNG = ".png";
	@Override
	protected void onDestroy() {
		if (adItst != null) {
			adItst.stop();
		}
		super.onDestroy();
	}

	public void onClickItst() {

	}

	public void onCloseItst() {

	}

	public void onDisplayItst() {

	}

	public void onFailedToReceiveItstAd() {

	}

	/**
	 * The ad is shown only once it has been received, not when start is called.
	 */
	public void onReceivedItstAd() {
		if (adItst != null) {
			adItst.showItst();
		}
	}
}
