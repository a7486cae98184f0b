/*
 * Starts the app past its first-run screen to MainMenu, takes the Lottery service it started, and
 * drives that service's two TimerTasks by hand instead of waiting for the Timer. Private fields
 * are read through reflection, and results are judged from the broadcasts that Robolectric's
 * shadow application records. The draw test stores the current period and then starts a draw, and
 * it checks each command sent and each new timer period. The advert test runs the advert check
 * with the picture cache full and then empty. Each test ends with AppHost.stop().
 */
package com.melnerel.lhbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.activity.MainMenu;
import com.melnerel.lhbox.activity.TeachActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Lottery service as MainMenu starts it: its draw poll and its advert check. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private Lottery start() {
		// FIRST_RUN is stored as false before the start, and the next steps assert that the splash
		// leads to MainMenu.
		app.getSharedPreferences(TeachActivity.PREFS_NAME, 0).edit().putBoolean(TeachActivity.FIRST_RUN, false).commit();
		Activity splash = AppHost.start();
		AppHost.idle(2000);
		assertTrue(AppHost.follow(splash) instanceof MainMenu);
		// This relies on Lottery being the first entry in AppHost.services.
		return (Lottery) AppHost.services.get(0);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** How often the Timer runs the task now (Timer keeps a fixed-delay period negative). */
	private static long period(TimerTask task) throws Exception {
		// For example, a task scheduled with a 30 s fixed delay holds -30000, so this returns
		// 30000.
		return -(Long) field(task, TimerTask.class, "period");
	}

	/** The broadcasts sent so far with that action, those carrying the draw (OPEN_INFO) or the others. */
	private List<Intent> sent(String action, boolean draw) {
		// With draw true, only intents carrying OPEN_INFO are kept; with false, only those without
		// it.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())
				&& i.hasExtra(Lottery.OPEN_INFO) == draw).collect(Collectors.toList());
	}

	private List<Intent> kj() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> Lottery.REFRESH_KJINFO_ACTION.equals(i.getAction())).collect(Collectors.toList());
	}

	/** Runs the draw poll once (as the timer would) and returns the OPEN_INFO broadcast it sends. */
	private Intent poll(Lottery lottery) throws Exception {
		int before = sent(Lottery.REFRESH_OPENINFO_ACTION, true).size();
		((TimerTask) field(lottery, Lottery.class, "task")).run();
		assertTrue(AppHost.waitFor(() -> sent(Lottery.REFRESH_OPENINFO_ACTION, true).size() > before, 10000));
		List<Intent> all = sent(Lottery.REFRESH_OPENINFO_ACTION, true);
		return all.get(all.size() - 1);
	}

	@Test
	public void pollsTheDrawBroadcastsItAndSlowsDownOnceThePeriodIsStored() throws Exception {
		Lottery lottery = start();
		assertTrue(AppHost.waitFor(() -> !kj().isEmpty(), 10000));
		TimerTask task = (TimerTask) field(lottery, Lottery.class, "task");
		Intent kj = kj().get(0);
		Object[] info = (Object[]) kj.getSerializableExtra(Lottery.KJ_INFO);
		assertEquals(Lottery.REFRESH_ALL, kj.getIntExtra(Lottery.CMD, 0));
		assertEquals(30000, period(task));

		// Slot 28 of the KJ_INFO array is stored as the known period under "flag_peroid"/"peroid";
		// the next poll then answers REFRESH_OPEN_CODE with the same slot 28, sends no further KJ
		// broadcast, and the period becomes 60 s.
		app.getSharedPreferences("flag_peroid", 0).edit().putString("peroid", info[28].toString()).commit();
		int kjBefore = kj().size();
		Intent open = poll(lottery);
		assertEquals(Lottery.REFRESH_OPEN_CODE, open.getIntExtra(Lottery.CMD, 0));
		assertEquals(info[28], ((Object[]) open.getSerializableExtra(Lottery.OPEN_INFO))[28]);
		assertEquals(kjBefore, kj().size());
		assertEquals(60000, period(task));

		// Once a draw starts, polling speeds up to 10 s while REFRESH_KJ is sent.
		AppHost.server().startDraw();
		assertEquals(Lottery.REFRESH_KJ, poll(lottery).getIntExtra(Lottery.CMD, 0));
		assertEquals(10000, period(task));
		int polls = 0;
		// Each poll during the draw gets one more number, so the bound of seven stops the loop if
		// the draw never ends; after it, the period is back to 30 s.
		while (poll(lottery).getIntExtra(Lottery.CMD, 0) == Lottery.REFRESH_KJ) {
			assertTrue(++polls < 7);
		}
		assertEquals(30000, period(task));
	}

	@Test
	public void checksEveryQuarterHourWhetherTheAdvertsChangedAndHasTheMenuFetchThemAgain() throws Exception {
		Lottery lottery = start();
		assertTrue(AppHost.waitFor(() -> MainMenu.adData != null && lottery.adTask != null, 10000));
		assertTrue(AppHost.waitFor(() -> {
			try {
				return field(lottery, Lottery.class, "oldNums") != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000));
		// A quarter hour is 15 × 60 × 1000 = 900000 ms.
		assertEquals(15 * 60 * 1000, period(lottery.adTask));

		// With the cache untouched, a run of the check must send no broadcast without OPEN_INFO.
		int refreshed = sent(Lottery.REFRESH_OPENINFO_ACTION, false).size();
		lottery.adTask.run();
		AppHost.idle(0);
		assertEquals(refreshed, sent(Lottery.REFRESH_OPENINFO_ACTION, false).size());

		// Emptying the cache directory is what makes the next run see the adverts as changed.
		for (File f : app.getCacheDir().listFiles()) {
			f.delete();
		}
		lottery.adTask.run();
		List<Intent> after = sent(Lottery.REFRESH_OPENINFO_ACTION, false);
		// The REFRESH_MAINMENU_ADS broadcast is read right after run() with no wait, so it must be
		// sent before run() returns; REFRESH_CONTENT_ADS may come later.
		assertEquals(Lottery.REFRESH_MAINMENU_ADS, after.get(refreshed).getIntExtra(Lottery.CMD, 0));
		assertTrue(AppHost.waitFor(() -> sent(Lottery.REFRESH_OPENINFO_ACTION, false).stream()
				.skip(refreshed + 1).anyMatch(i -> i.getIntExtra(Lottery.CMD, 0) == Lottery.REFRESH_CONTENT_ADS), 10000));
		assertEquals(2, app.getCacheDir().listFiles().length);
	}
}
