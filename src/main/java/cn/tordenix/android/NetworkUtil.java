package cn.tordenix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network it could use (NetworkInfo.isAvailable), connected or not. The
 * callers check the connection themselves and tell their listener onNetWorkError when there is
 * none; with no usable network at all (e.g. airplane mode) they do nothing.
 */
final class NetworkUtil {
	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Lists every network, including disconnected ones; available means it could connect, not
		// that it is connected.
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		// A null list counts as no network.
		if (infos != null)
			for (NetworkInfo info : infos)
				if (info != null && info.isAvailable())
					return true;
		return false;
	}
}
