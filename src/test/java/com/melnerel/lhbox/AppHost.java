package com.melnerel.lhbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.lhbox.activity.TeachActivity;

import datastub.DataServer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric as the app's host, for the start and the tests: it runs the data stand-in, launches
 * TeachActivity, starts each Activity and service that a screen asks for, and lets the main
 * looper run the work that background threads post to it.
 */
public final class AppHost {
	/**
	 * Shared by every test in the JVM and never stopped here.
	 */
	private static DataServer server;
	/** Intents that no Activity of the app answers (a browser page, the installer...). */
	public static final List<Intent> external = new ArrayList<Intent>();
	/**
	 * Every service follow created, in start order; stop destroys and clears them.
	 */
	public static final List<Service> services = new ArrayList<Service>();

	/** The data stand-in, started once per JVM; lhbox.host points LhCons at it. */
	public static synchronized DataServer server() {
		// Synchronized, so two callers cannot start two servers.
		if (server == null) {
			try {
				// Port 0: the system picks a free port, which url() carries.
				server = DataServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Set before returning, so code that reads lhbox.host after server() sees the bound
			// port.
			System.setProperty("lhbox.host", server.url());
		}
		return server;
	}

	/** Starts the app as its launcher does and returns the screen it shows. */
	public static Activity start() {
		server();
		device();
		// follow then creates whatever TeachActivity starts during its setup.
		return follow(Robolectric.buildActivity(TeachActivity.class).setup().get());
	}

	/** The device's part: a mounted SD card, and a media player that plays any sound for half a second. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source gets the same info: 500 ms long, no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Does the host's part: creates each started service and Activity in turn. */
	public static Activity follow(Activity current) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (;;) {
			// Posted work runs first, since it may itself start services or activities.
			idle(0);
			// Services go before activities; each pass takes one, then loops back to idle.
			Intent service = app.getNextStartedService();
			if (service != null) {
				services.add(Robolectric.buildService(classOf(service), service).create()
						.startCommand(0, services.size() + 1).get());
				continue;
			}
			Intent next = app.getNextStartedActivity();
			if (next == null) {
				return current;
			}
			// An intent with no component is implicit (a URL to view, an install); it is kept for
			// tests to inspect, not created.
			if (next.getComponent() == null) {
				external.add(next);
				continue;
			}
			// The new activity becomes current; this loop neither pauses nor finishes the one
			// before.
			current = Robolectric.buildActivity(classOf(next), next).setup().get();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> classOf(Intent intent) {
		try {
			return (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper, then moves its clock on by millis. */
	public static void idle(long millis) {
		// idle runs only what is due now; idleFor then moves the clock and runs what falls due.
		shadowOf(Looper.getMainLooper()).idle();
		if (millis > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		}
	}

	/** Lets background threads post to the main looper until cond holds; false after timeoutMs. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		// Real time, since the posting threads are real; the looper's clock does not move here.
		while (System.currentTimeMillis() < end) {
			idle(0);
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// 20 ms per round, so a 5000 ms wait is at most about 250 rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a timeout; sleep has already cleared the interrupt
				// flag.
				return false;
			}
		}
		return false;
	}

	/** Stops the services the host created (their timers) at the end of a run or test. */
	public static void stop() {
		for (Service s : services) {
			s.onDestroy();
		}
		services.clear();
		// Undoes clock(): ZONE is the default captured when this class was initialised.
		TimeZone.setDefault(ZONE);
		external.clear();
	}

	/** The texts a screen shows, in the order of its views. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An INVISIBLE or GONE view and everything under it are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are dropped; the rest are kept trimmed.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * Initialised with the class, so before any clock() call can change the default.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/**
	 * A controlled wall clock for code that reads Calendar and Date: sets the default time zone to
	 * the whole-minute offset from UTC at which now reads h:m on date (null: the nearest such day).
	 * stop() puts the zone back.
	 */
	public static LocalDate clock(LocalDate date, int h, int m) {
		long now = System.currentTimeMillis();
		if (date == null) {
			// Starts a day back and steps forward to the first day whose h:m, read as UTC, is no
			// more than 12 h before now, so the offset stays between -12 h and +12 h. E.g. now
			// 10:00 UTC, h:m 23:00: yesterday's 23:00 is 11 h back, giving GMT-11:00.
			date = LocalDate.now(ZoneOffset.UTC).minusDays(1);
			while (date.atTime(h, m).toEpochSecond(ZoneOffset.UTC) * 1000 - now < -12 * 3600000L)
				date = date.plusDays(1);
		}
		// Minutes from now to h:m on date read as UTC, rounded: that is the zone's offset. E.g.
		// now 10:00 UTC, target 20:00 the same day: +600 min, GMT+10:00.
		long min = Math.round((date.atTime(h, m).toEpochSecond(ZoneOffset.UTC) * 1000 - now) / 60000.0);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", min < 0 ? "-" : "+",
				Math.abs(min) / 60, Math.abs(min) % 60)));
		return date;
	}
}
