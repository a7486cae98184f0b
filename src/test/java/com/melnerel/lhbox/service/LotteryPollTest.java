package com.melnerel.lhbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;
import com.melnerel.lhbox.util.MyTimerTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lottery's poll: CMD 10 when the stored period is the current draw's, else 20 when its special
 * number (slot 18) is in, else 50; each with its period. And the current draw's slots from a short ma.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryPollTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> seen = new ArrayList<Intent>();

	@After
	public void stop() {
		AppHost.stop();
	}

	/** The broadcasts sent since the last call. */
	private List<Intent> sent() {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		List<Intent> news = new ArrayList<Intent>(all.subList(seen.size(), all.size()));
		seen.addAll(news);
		return news;
	}

	private static Object field(Class<?> c, String name, Object o) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A KJ_INFO with cmd (none when kj is 0), then OPEN_INFO with open, and the timer's new period. */
	private void assertPoll(List<Intent> sent, int kj, int open, long period, MyTimerTask task) throws Exception {
		assertEquals(kj == 0 ? 1 : 2, sent.size());
		if (kj != 0) {
			assertEquals(Lottery.REFRESH_KJINFO_ACTION, sent.get(0).getAction());
			assertEquals(kj, sent.get(0).getIntExtra(Lottery.CMD, -1));
		}
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Lottery.REFRESH_OPENINFO_ACTION, last.getAction());
		assertEquals(open, last.getIntExtra(Lottery.CMD, -1));
		assertEquals(-period, field(TimerTask.class, "period", task));
	}

	private List<Intent> poll(MyTimerTask task) {
		task.run();
		AppHost.idle(0);
		return sent();
	}

	@Test
	public void choosesItsCommandAndPeriodFromTheStoredPeriodAndTheSpecialNumber() throws Exception {
		AppHost.server();
		Lottery lottery = Robolectric.buildService(Lottery.class).create().get();
		AppHost.services.add(lottery);
		// nothing stored yet, the last draw complete: its first poll says 20 to both, then every 30 s
		List<Intent> first = new ArrayList<Intent>();
		assertTrue(AppHost.waitFor(() -> {
			first.addAll(sent());
			return first.size() >= 2;
		}, 10000));
		MyTimerTask task = (MyTimerTask) field(Lottery.class, "task", lottery);
		assertPoll(first, 20, 20, 30000, task);

		// a draw in progress, one number in so far: a short ma leaves the other slots empty
		AppHost.server().startDraw();
		Object[] data = DataTask.getBenQiKaiJiang();
		assertTrue(ConverterMgr.getColor((String) data[0]) != 0 && !"".equals(data[1]) && !"".equals(data[2]));
		for (int i = 3; i <= 20; i++)
			assertEquals("", data[i]);
		assertEquals(1, data[21]);
		assertEquals(String.format("第%03d期開獎結果：暫無。", data[28]), data[27]);
		// no special number yet: 50 to both, every 10 s, until the seventh number: 20
		List<Intent> sent = poll(task);
		assertPoll(sent, 50, 50, 10000, task);
		for (int i = 0; i < 6 && sent.get(0).getIntExtra(Lottery.CMD, -1) == 50; i++)
			sent = poll(task);
		assertPoll(sent, 20, 20, 30000, task);
		Object[] info = (Object[]) sent.get(0).getSerializableExtra(Lottery.KJ_INFO);
		assertTrue(ConverterMgr.getColor((String) info[18]) != 0);

		// the period stored (as OpenResult stores it): only OPEN_INFO with 10, once a minute
		app.getSharedPreferences("flag_peroid", 0).edit().putString("peroid", info[28].toString()).commit();
		assertPoll(poll(task), 0, 10, 60000, task);
	}
}
