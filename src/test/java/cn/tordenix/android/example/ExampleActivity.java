/*
 * Builds a screen of an ad banner stacked above a text log, then creates and loads an in-screen ad
 * for the same ad code. Callbacks from both ads' listeners go through print, which keeps each line
 * in heard, writes it to standard output and appends it to the log view, so a host driving the
 * activity can wait on heard's size.
 */
package cn.tordenix.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tordenix.android.OnBannerAdListener;
import cn.tordenix.android.OnInScreenAdListener;
import cn.tordenix.android.TordenixAdView;
import cn.tordenix.android.TordenixInScreenAd;

import java.util.ArrayList;
import java.util.List;

/**
 * An app using the SDK: a banner above a log, and an in-screen ad loaded at once; every line
 * their listeners hear is printed and shown in the log.
 */
public class ExampleActivity extends Activity {
	public static final String AD_CODE = "example-space";
	/**
	 * Grows by one entry per callback and is never cleared; ExampleRun waits until it holds two
	 * entries.
	 */
	public final List<String> heard = new ArrayList<String>();
	public TordenixAdView banner;
	public TordenixInScreenAd inScreen;
	private TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		banner = new TordenixAdView(this, AD_CODE);
		banner.setOnBannerAdListener(new OnBannerAdListener() {
			public void onLoadAdOk() {
				print("banner: onLoadAdOk");
			}

			public void onLoadAdError(String message) {
				print("banner: onLoadAdError " + message);
			}

			public void onNetWorkError() {
				print("banner: onNetWorkError");
			}
		});
		root.addView(banner);
		log = new TextView(this);
		root.addView(log);
		setContentView(root);

		inScreen = new TordenixInScreenAd(this, AD_CODE, false);
		inScreen.setOnInScreenAdListener(new OnInScreenAdListener() {
			public void onLoadAdOk() {
				print("inscreen: onLoadAdOk");
			}

			public void onLoadAdError(String message) {
				print("inscreen: onLoadAdError " + message);
			}

			public void onNetWorkError() {
				print("inscreen: onNetWorkError");
			}

			public void onClose() {
				print("inscreen: onClose");
			}
		});
		// Runs last, after log exists and the content view is set, since print appends to log.
		inScreen.LoadInScreenAd(false);
	}

	private void print(String line) {
		heard.add(line);
		System.out.println(line);
		log.append(line + "\n");
	}
}
