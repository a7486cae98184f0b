/*
 * Opens the current-draw screen from the main menu and checks it against the data server: the last
 * draw with its colours and the next draw's time, a draw in progress revealed number by number,
 * the sound for each new number, the recommendation lists, and the rotating notice and adverts.
 * Tests that need a given local time set it with AppHost.clock. Polls are run by calling the
 * Lottery service's timer task by hand, then idling the looper so their results reach the screen.
 */
package com.melnerel.lhbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.R;
import com.melnerel.lhbox.model.Base;
import com.melnerel.lhbox.model.TuiJian;
import com.melnerel.lhbox.service.Lottery;
import com.melnerel.lhbox.ui.MyCustomProgressDialog;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;
import com.melnerel.lhbox.util.MyTimerTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** From the app's start: the current-draw screen, MainMenu's first row. */
@RunWith(RobolectricTestRunner.class)
public class OpenResultTest {

	@After
	public void stop() {
		AppHost.stop();
	}

	private static OpenResult open() {
		MainMenu menu = StartTest.mainMenu();
		menu.getListView().performItemClick(null, 0, 0);
		OpenResult screen = (OpenResult) AppHost.follow(menu);
		assertTrue(AppHost.waitFor(() -> text(screen, R.id.title).length() > 0, 10000));
		return screen;
	}

	private static String text(Object root, int id) {
		View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String text(OpenResult screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The current draw as the stand-in serves it (not while a draw is in progress: that moves it on). */
	private static JSONObject award() throws Exception {
		try (InputStream in = new URL(AppHost.server().url() + "/lhc/awardvedio").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The seven balls under root (nb or num_kj ids) show slots 0, 3, ..., 18 of ma in their colours. */
	private static void assertBalls(JSONArray ma, Object root, int[] ids) throws Exception {
		// Each ball takes three slots of ma: the number at i*3, and at i*3+2 a colour word whose
		// first character's index in the three-character string picks red, blue or green from
		// colours.
		int[] colours = {R.drawable.red, R.drawable.blue, R.drawable.green};
		for (int i = 0; i < 7; i++) {
			View ball = root instanceof Dialog ? ((Dialog) root).findViewById(ids[i]) : ((View) root).findViewById(ids[i]);
			assertEquals(ma.getString(i * 3), ((TextView) ball).getText().toString());
			int wave = "紅藍綠".indexOf(ma.getString(i * 3 + 2).charAt(0));
			assertEquals(colours[wave], shadowOf(ball.getBackground()).getCreatedFromResId());
		}
	}

	private static final int[] NB = {R.id.nb1, R.id.nb2, R.id.nb3, R.id.nb4, R.id.nb5, R.id.nb6, R.id.nb7};
	private static final int[] KJ = {R.id.num1_kj, R.id.num2_kj, R.id.num3_kj, R.id.num4_kj, R.id.num5_kj,
			R.id.num6_kj, R.id.num7_kj};

	@Test
	public void showsTheLastDrawInItsColoursAndTheNextDrawsTime() throws Exception {
		// a day without a draw (draws: Tuesday, Thursday, Saturday), so the next draw's time shows
		LocalDateTime u = LocalDateTime.now(ZoneOffset.UTC);
		DayOfWeek day = u.getDayOfWeek();
		// If today in UTC is not a draw day, the offset stays about zero. Otherwise now is made to
		// read 00:30 the next day or 23:30 the day before, neither one a draw day: Thursday 14:00
		// UTC becomes Friday 00:30 at GMT+10:30, and Thursday 09:00 becomes Wednesday 23:30 at
		// GMT-09:30. Splitting at hour 11 keeps the offset between -11:30 and +13:30.
		if (day != DayOfWeek.TUESDAY && day != DayOfWeek.THURSDAY && day != DayOfWeek.SATURDAY)
			AppHost.clock(u.toLocalDate(), u.getHour(), u.getMinute());
		else if (u.getHour() >= 11)
			AppHost.clock(u.toLocalDate().plusDays(1), 0, 30);
		else
			AppHost.clock(u.toLocalDate().minusDays(1), 23, 30);
		OpenResult screen = open();
		JSONObject draw = award();
		View root = screen.getWindow().getDecorView();
		assertEquals("第" + draw.getInt("id") + "期開獎結果", text(screen, R.id.title));
		assertBalls(draw.getJSONArray("ma"), root, NB);
		assertEquals("第" + draw.getString("nextid") + "期開獎時間：\n" + draw.getString("year") + "年"
				+ draw.getString("day") + draw.getString("time") + " " + draw.getString("week")
				+ "\n敬請期待,祝您好運!", text(screen, R.id.tishi));
		assertEquals(View.GONE, screen.findViewById(R.id.btn_ll).getVisibility());
	}

	@Test
	public void revealsADrawInProgressWithTheDrawDaysHintsThenStoresItsPeriod() throws Exception {
		// Now reads 20:00 on the nearest such day; today keeps that date for the later clock
		// calls, which move the evening on.
		LocalDate today = AppHost.clock(null, 20, 0);
		AppHost.server().startDraw();
		OpenResult screen = open();
		Context app = screen.getApplicationContext();
		// Either minute reading passes, since clock rounds the offset to a whole minute and time
		// passes before the screen renders.
		assertTrue(text(screen, R.id.tishi).matches(
				"\\Q" + app.getString(R.string.kaijiang_hint_0) + "\\E(00:59|01:00):\\d\\d"));
		assertEquals(View.GONE, screen.findViewById(R.id.btn_ll).getVisibility());
		// Each row holds an hour, a minute, the hint expected at that time, and the visibility
		// expected for btn_ll.
		Object[][] evening = {{21, 15, R.string.kaijiang_hint_1, View.GONE},
				{21, 32, R.string.kaijiang_hint_2, View.VISIBLE}, {21, 45, R.string.kaijiang_hint_3, View.VISIBLE}};
		for (Object[] at : evening) {
			// Moving the zone changes what Calendar reads; idling for a second lets the looper run
			// before the hint is read.
			AppHost.clock(today, (Integer) at[0], (Integer) at[1]);
			AppHost.idle(1000);
			assertEquals(app.getString((Integer) at[2]), text(screen, R.id.tishi));
			assertEquals(at[3], screen.findViewById(R.id.btn_ll).getVisibility());
		}
		// the service's polls, as its timer runs them, each one more number from the stand-in
		Lottery lottery = (Lottery) AppHost.services.stream().filter(s -> s instanceof Lottery).findFirst().get();
		// The service's timer task is private, so it is read by reflection and run by hand instead
		// of waiting for the timer.
		MyTimerTask task = (MyTimerTask) field(Lottery.class, "task").get(lottery);
		boolean partly = false;
		// Runs at most seven polls and stops once flag_peroid holds a period; each poll is
		// followed by eight seconds of looper time so the reveal can update.
		for (int i = 0; i < 7 && app.getSharedPreferences("flag_peroid", 0).getString("peroid", "").isEmpty(); i++) {
			task.run();
			AppHost.idle(8000);
			Dialog reveal = ShadowDialog.getLatestDialog();
			assertTrue(reveal instanceof MyCustomProgressDialog && reveal.isShowing());
			// partly records a poll where the reveal showed its first number but not yet its
			// seventh, showing that the numbers arrive one at a time.
			partly |= text(reveal, R.id.num1_kj).length() > 0 && text(reveal, R.id.num7_kj).isEmpty();
		}
		assertTrue(partly);
		JSONObject draw = award();
		assertEquals(String.valueOf(draw.getInt("id")), app.getSharedPreferences("flag_peroid", 0).getString("peroid", ""));
		assertBalls(draw.getJSONArray("ma"), ShadowDialog.getLatestDialog(), KJ);
		assertBalls(draw.getJSONArray("ma"), screen.getWindow().getDecorView(), NB);
		// One more run after the draw's end must leave period at -60000; field is given TimerTask
		// because period is declared there.
		task.run();
		AppHost.idle(0);
		assertEquals(-60000L, field(TimerTask.class, "period").getLong(task));
	}

	@Test
	public void announcesEachNewNumberOfADrawInProgressOnceWhileTheSoundIsOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = app.getSharedPreferences(Setting.SP_NAME, Context.MODE_PRIVATE);
		// Sound is off first, so the first poll's numbers must show without any playback.
		settings.edit().putBoolean(Setting.NEED_SOUND, false).commit();
		AppHost.server().startDraw();
		open();
		Lottery lottery = (Lottery) AppHost.services.stream().filter(s -> s instanceof Lottery).findFirst().get();
		MyTimerTask task = (MyTimerTask) field(Lottery.class, "task").get(lottery);
		task.run();
		AppHost.idle(8000);
		Dialog reveal = ShadowDialog.getLatestDialog();
		// The dialog's private SoundPool field and the shadow's private playedSounds list are both
		// read by reflection.
		ShadowSoundPool pool = shadowOf((SoundPool) field(MyCustomProgressDialog.class, "sp").get(reveal));
		List<?> heard = (List<?>) field(ShadowSoundPool.class, "playedSounds").get(pool);
		List<String> silent = balls(reveal);
		assertTrue(silent.size() > 0 && heard.isEmpty());

		settings.edit().putBoolean(Setting.NEED_SOUND, true).commit();
		for (int i = 0; i < 2; i++) {
			task.run();
			AppHost.idle(8000);
		}
		// the numbers that came in since, each its own sound once, in the order they came
		List<String> loud = balls(reveal).subList(silent.size(), balls(reveal).size());
		assertTrue(loud.size() >= 2 && reveal.isShowing());
		List<Integer> expected = new ArrayList<Integer>();
		for (String n : loud) {
			// Sounds are raw resources named a plus the number without leading zeros, so 07 looks
			// up a7.
			int res = app.getResources().getIdentifier("a" + Integer.parseInt(n), "raw", app.getPackageName());
			// Each new number is played exactly once, and its sound ids, in arrival order, must
			// match the order of all playbacks heard.
			assertEquals(1, pool.getResourcePlaybacks(res).size());
			expected.add(pool.getResourcePlaybacks(res).get(0).soundId);
		}
		List<Integer> order = new ArrayList<Integer>();
		for (Object p : heard)
			order.add(((ShadowSoundPool.Playback) p).soundId);
		assertEquals(expected, order);
		// the draw runs to its end, so that the stand-in serves a finished draw again
		while (app.getSharedPreferences("flag_peroid", 0).getString("peroid", "").isEmpty()) {
			task.run();
			AppHost.idle(8000);
		}
	}

	/** The numbers the reveal shows so far. */
	private static List<String> balls(Dialog reveal) {
		List<String> out = new ArrayList<String>();
		for (int id : KJ)
			if (text(reveal, id).length() > 0)
				out.add(text(reveal, id));
		return out;
	}

	private static Field field(Class<?> c, String name) throws Exception {
		// getDeclaredField sees only the fields declared on c itself, not inherited ones.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void listsThisPeriodsRecommendationsAndPagesOfMoreUnderTheirTitles() {
		OpenResult screen = open();
		ListView top = (ListView) screen.findViewById(R.id.toplist);
		assertTrue(AppHost.waitFor(() -> top.getAdapter() != null, 10000));
		Base now = DataTask.getBenQiTuiJian();
		assertEquals("第" + now.period + "期推薦", text(screen, R.id.top_title));
		assertEquals(now.conList.size(), top.getCount());
		View row = top.getAdapter().getView(0, null, top);
		assertTrue(text(row, R.id.nb1).startsWith("生肖：") && text(row, R.id.nb3).startsWith("波色："));

		ListView more = (ListView) screen.findViewById(R.id.MyListView);
		// One page as DataTask fetches it from year1 and period1, used for its row count.
		Base page = DataTask.getGengDuoTuiJian(now.year1, now.period1);
		for (int n = 1; n <= 2; n++) {
			int rows = n * page.conList.size();
			screen.findViewById(R.id.get_more_btn).performClick();
			// The wait sits inside the loop so that each page has arrived before the next click;
			// the expected count is n pages of rows plus one.
			assertTrue(AppHost.waitFor(() -> more.getCount() == rows + 1, 10000));
		}
		// each page: 20 past draws, each a title then its rows; the second page goes on from the first
		assertEquals(now.year1 + "年第" + now.period1 + "期", text(more.getAdapter().getView(0, null, more), R.id.title));
		assertFalse(more.getAdapter().isEnabled(0));
		row = more.getAdapter().getView(1, null, more);
		assertTrue(text(row, R.id.nb2).matches("中|錯") && text(row, R.id.nb3).startsWith("波色："));
		// The page after the first, fetched from the first page's year and period, must begin at
		// the index equal to the first page's row count.
		Base next = DataTask.getGengDuoTuiJian(page.year, page.period);
		int second = page.conList.size();
		assertEquals(((TuiJian) next.titleList.get(0)).title,
				text(more.getAdapter().getView(second, null, more), R.id.title));
	}

	@Test
	public void showsTheNoticeAndTheAdvertsInTurn() {
		MainMenu.adData = null; // a static: an earlier test's, whose images were cached elsewhere
		OpenResult screen = open();
		TextView notice = (TextView) screen.findViewById(R.id.notice);
		assertTrue(AppHost.waitFor(() -> notice.getVisibility() == View.VISIBLE, 10000));
		assertTrue(notice.getText().toString().startsWith("開獎公告：第"));
		assertTrue(notice.getCurrentTextColor() != 0);
		// MainMenu's adverts reach the screen (at once or by its CMD 40), each shown for its interval
		View image = screen.findViewById(R.id.image);
		assertTrue(AppHost.waitFor(() -> image.getVisibility() == View.VISIBLE, 10000));
		Set<String> shown = new HashSet<String>();
		// Samples the image's tag once a second for 15 s, keeping only the part after /ads/.
		for (int s = 0; s < 15; s++, AppHost.idle(1000))
			shown.add(((String) image.getTag()).replaceAll(".*/ads/", ""));
		assertEquals(new HashSet<String>(Arrays.asList("top1.html", "top2.html")), shown);
		image.performClick();
		// A tap opens the tag's address with ACTION_VIEW, which the shadow records instead of
		// launching.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(image.getTag(), open.getDataString());
	}
}
