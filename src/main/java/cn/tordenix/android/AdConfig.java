package cn.tordenix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The SDK's settings and request forms. The static fields are what the server's answer sets
 * (AdRotator.parseConfig for the banner, AdController.parseFilters for the in-screen ad, field
 * numbers of their '|' header below) and what StatsReporter and the click and show paths read:
 * each report's address and whether it is sent. The builders give each request's form body
 * (application/x-www-form-urlencoded, as ApiClient posts it): every argument, and for an ad
 * request the device facts the ads are filtered on.
 */
public final class AdConfig {
	/** Fields 0, 1 and 2 of the banner's header: the fill-rate, click and show report addresses. */
	public static String fillRateUrl;
	public static String clickUrl;
	public static String showUrl;
	/** The same three of the in-screen answer. */
	public static String inSFillRateUrl;
	public static String clickAltUrl;
	public static String showAltUrl;
	/** Field 4: the fill rate is reported (banner, in-screen). */
	public static boolean fillRateEnabled;
	public static boolean inSFillRateEnabled;
	/** Field 5: a priority-2 ad's click is posted and reported (banner, in-screen). */
	public static boolean bannerClickPost;
	public static boolean clickPost;
	/** Field 6: a priority-1 ad's show is reported (banner, in-screen). */
	public static boolean reportPriority1Show;
	public static boolean inSReportPriority1Show;
	/** Banner field 7: 1 sorts the ads by their weight before loading. */
	public static int weightSort;
	/** Fields 8 and 9 of either answer: the download reports are sent, and their address. */
	public static boolean downTypeEnabled;
	public static String downTypeUrl;
	/** Banner field 10: the app wall's address. */
	public static String wallUrl;

	/**
	 * Display metrics and the connection are read each time a request is built, so every request
	 * carries the device's state at that moment.
	 */
	private final Context context;

	public AdConfig(Context context) {
		this.context = context;
	}

	/** The banner's ad request. */
	public final String buildBannerAdRequest(String adCode) {
		return adRequest(adCode, TordenixAdView.STR_SIZE);
	}

	/** The in-screen ad's request. */
	public final String buildAdRequest(String adCode) {
		return adRequest(adCode, InScreenAdLayout.defaultSize);
	}

	private String adRequest(String adCode, String size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen is width_height in pixels as currently oriented, e.g. "720_1280"; Net is
		// getCode(1).
		return form("Code", adCode, "Size", size, "Net", "" + getCode(1), "Os",
				Build.VERSION.RELEASE, "Model", Build.MODEL, "Screen",
				dm.widthPixels + "_" + dm.heightPixels);
	}

	public final String buildClickParams(String adCode, String adTid, String clickTime,
			String clickPI, long time, String token) {
		return form("Code", adCode, "AdTID", adTid, "ClickTime", clickTime, "ClickPI",
				clickPI, "Time", "" + time, "Token", token);
	}

	public final String buildShowParams(String adCode, String adTid, long time, String token) {
		return form("Code", adCode, "AdTID", adTid, "Time", "" + time, "Token", token);
	}

	/** fill is "1" when an ad could be shown, "2" when none. */
	public final String buildFillRateParams(String adCode, String fill) {
		return form("Code", adCode, "FillRate", fill);
	}

	/** The app wall's query. */
	public final String buildWallParams(String adCode) {
		return form("Code", adCode);
	}

	/** A download report: type 1 started, 2 ended, 3 installed. */
	public final String buildReportParams(String adCode, String adTid, String type) {
		return form("Code", adCode, "AdTID", adTid, "Type", type);
	}

	/**
	 * The device fact that the ads' '_' lists name by number; 1 is the connection: 1 Wi-Fi,
	 * 2 mobile, 0 none.
	 */
	public final int getCode(int fact) {
		// Only fact 1 is known; any other number answers 0, the same as no connection.
		if (fact != 1)
			return 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as 0.
		if (info == null || !info.isConnected())
			return 0;
		// Any connected type other than Wi-Fi is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * pairs alternate name and value and must have even length, since the value is read at i + 1.
	 */
	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (i > 0)
					sb.append('&');
				// Only values are URL-encoded, so names must need no escaping. A null value is
				// sent empty ("Token="), and "a b" goes as "a+b".
				sb.append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
