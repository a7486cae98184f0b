package cn.tordenix.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnerel.lhbox.AppHost;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the example app with Robolectric as its host, once with a network and once with none, and
 * prints what the SDK's listeners hear. Not a test (surefire's patterns skip it):
 * mvn -o -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		System.out.println("-- with a network");
		final ExampleActivity online = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Waits up to 5 s for at least two lines; the result is not checked, so a silent SDK just
		// ends the wait.
		settle(() -> online.heard.size() >= 2);
		System.out.println("-- with none (the device's network available, not connected)");
		// Must come before the second activity is built, so that its ads load with no connection.
		offline();
		final ExampleActivity offline = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		settle(() -> offline.heard.size() >= 2);
	}

	/** The device's mobile network is there but not connected. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile network, subtype 0, marked available but DISCONNECTED in both its detailed and
		// its plain state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	/** Lets the SDK's threads post to the main looper, and runs it, until cond holds (5 s at most). */
	public static boolean settle(BooleanSupplier cond) {
		return AppHost.waitFor(cond, 5000);
	}
}
