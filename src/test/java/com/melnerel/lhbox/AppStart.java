package com.melnerel.lhbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnerel.lhbox.activity.TeachActivity;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as its users start it: Robolectric hosts the app with the data stand-in
 * running and prints what each screen shown holds. Not a test (no *Test name): run it with
 * {@code mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=...]}.
 * The first run shows the tutorial, later runs the splash: target/first-run-done carries
 * TeachActivity's MyPrefsFile flag from run to run (delete it for a first run again).
 * taps, comma-separated, are the user's: N = the list's row N; an id name (R.id) = that view of
 * the open dialog or screen; &gt; = the tutorial's next page; menu, back = those keys;
 * year:Y = year Y in the date dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** The start's own output; the host's chatter on System.out and System.err is dropped. */
	private final PrintStream out = System.out, err = System.err;
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private String shown = "";
	private int toasts;

	@Test
	public void start() throws Exception {
		// From here on, all of System.out and System.err is discarded until the end restores them.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		System.setErr(System.out);
		File done = new File("target/first-run-done");
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(TeachActivity.PREFS_NAME, 0);
		// A later run: the flag is cleared before TeachActivity reads it, so the splash shows
		// instead of the tutorial.
		if (done.exists())
			prefs.edit().putBoolean(TeachActivity.FIRST_RUN, false).commit();
		screens.push(AppHost.start());
		// Once the start has cleared FIRST_RUN, the marker file makes the next run skip the
		// tutorial.
		if (!prefs.getBoolean(TeachActivity.FIRST_RUN, true))
			done.createNewFile();
		settle();
		// A missing or empty taps gives one empty entry, which the blank check skips.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.trim().length() > 0) {
				out.println("> " + tap.trim());
				tap(tap.trim());
				settle();
			}
		}
		AppHost.stop();
		System.setOut(out);
		System.setErr(err);
	}

	/** Lets the background work answer and time pass (the splash), printing each change. */
	private void settle() {
		// Three rounds, each up to 0.7 s of real time for background answers and then 2.5 s of
		// looper time: 7.5 s of looper time per settle.
		for (int i = 0; i < 3; i++) {
			// The condition never holds, so this always waits the full 700 ms while running the
			// looper.
			AppHost.waitFor(() -> false, 700);
			Activity next = AppHost.follow(screens.peek());
			// follow returns a different object only when it created a screen.
			if (next != screens.peek())
				screens.push(next);
			// The first screen is never popped, so peek always has a screen.
			while (screens.size() > 1 && screens.peek().isFinishing())
				screens.pop();
			Dialog d = dialog();
			String now = d != null ? "  dialog: " + AppHost.texts(d.getWindow().getDecorView())
					: screens.peek().getClass().getSimpleName() + ": "
							+ AppHost.texts(screens.peek().getWindow().getDecorView());
			if (!now.equals(shown))
				out.println(shown = now);
			// toasts counts those already printed; if several came in one round, only the latest's
			// text is printed.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			AppHost.idle(2500);
		}
	}

	private void tap(String tap) throws Exception {
		Activity a = screens.peek();
		Dialog d = dialog();
		// A showing dialog takes the tap before the screen under it.
		View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
		if (tap.matches("\\d+")) {
			ListView list = find(root, ListView.class);
			int row = Integer.parseInt(tap);
			// getView with no convertView builds a fresh row; position and id both equal row.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		} else if (tap.equals(">")) {
			ViewPager pager = find(root, ViewPager.class);
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		} else if (tap.equals("menu") || tap.equals("back")) {
			int key = tap.equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
			// Down then up, as a real key press.
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				if (d != null)
					d.dispatchKeyEvent(new KeyEvent(action, key));
				else
					a.dispatchKeyEvent(new KeyEvent(action, key));
			}
		} else if (tap.startsWith("year:")) {
			DatePickerDialog picker = (DatePickerDialog) d;
			// January 1 of the year; month 0 is January.
			picker.updateDate(Integer.parseInt(tap.substring(5)), 0, 1);
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		} else {
			// The name is looked up in R.id by reflection; an unknown name throws
			// NoSuchFieldException.
			root.findViewById(R.id.class.getField(tap).getInt(null)).performClick();
		}
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog, once dismissed, counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Depth-first in child order, the view itself first; null if nothing matches.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
