/*
 * Robolectric tests of the statistics group, which is reached from the main menu's third row and
 * runs with the `GroupHost` shadow. `open` walks from the start through the splash and menu into
 * the group, then calls `show`. `show` picks a screen from the tab bar or from the `btn_all`
 * popup, waits out the loading dialog and returns the group's current child activity. `charts`
 * draws a screen's chart views and checks that the first chart's figures add up to a count per
 * draw times the default 100 draws. `periodRule` checks the static `StaticsNews.period` that every
 * screen reads.
 */
package com.melnerel.lhbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.GroupHost;
import com.melnerel.lhbox.R;
import com.melnerel.lhbox.ui.CustomProgressDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The statistics section, opened from the app's start (MainMenu's third row): each of the fourteen
 * screens shows its figures for the default period (100 draws), the period rule,
 * LiuHeTongJi's ball dialog, and the screens without a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupHost.class)
public class StaticsNewsTest {
	/**
	 * Title views of the five tabs, in the same order as the five item ids listed in `show`.
	 */
	private static final int[] TABS = { R.id.tit1, R.id.tit2, R.id.tit3, R.id.tit4, R.id.tit5 };
	/**
	 * Set by `open`; `show` and the offline test use it for later screens.
	 */
	private StaticsNews group;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** A later run: splash, main menu, its third row; then screen item (tab bar or btn_all's list). */
	private Activity open(int item) {
		// The stub server is obtained before the app starts, so the screens' requests have data to
		// load.
		AppHost.server();
		RuntimeEnvironment.getApplication().getSharedPreferences(TeachActivity.PREFS_NAME, 0).edit()
				.putBoolean(TeachActivity.FIRST_RUN, false).commit();
		Activity splash = AppHost.start();
		AppHost.idle(Splashy.SHOW_MS);
		MainMenu menu = (MainMenu) AppHost.follow(splash);
		ListView list = menu.getListView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		group = (StaticsNews) AppHost.follow(menu);
		loaded();
		return show(item);
	}

	private Activity show(int item) {
		TextView named;
		// The first five screens are tabs; any other id gives -1 and is chosen from the `btn_all`
		// popup.
		int tab = Arrays.asList(R.id.liuhe_tongji, R.id.sheng_xiaosebo, R.id.tema_lishi,
				R.id.pingma_lishi, R.id.weishu_daxiao).indexOf(item);
		if (tab >= 0) {
			named = (TextView) group.findViewById(TABS[tab]);
			((View) named.getParent()).performClick();
		} else {
			group.findViewById(R.id.btn_all).performClick();
			// `btn_all` shows a popup window, and the item is looked up in that popup's content.
			named = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(item);
			named.performClick();
		}
		loaded();
		// The group's title bar must show the name of the chosen item.
		assertEquals(named.getText(), ((TextView) group.findViewById(R.id.tit)).getText());
		// The chosen screen runs inside the group, so it is taken from the group's local activity
		// manager.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the screen's loading dialog is gone. */
	private static void loaded() {
		// Passes once no shown `CustomProgressDialog` is still showing, waiting up to ten seconds.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()), 10000));
	}

	/** Draws the chart that view area holds and answers its top figures. */
	private static String[] chart(Activity screen, int area) {
		View chart = ((ViewGroup) screen.findViewById(area)).getChildAt(0);
		chart.measure(0, 0); // ChartViewTwo: one 30dp column a figure
		// The bitmap is at least 480 wide, or wider when the chart measures wider, so every column
		// is drawn.
		chart.draw(new Canvas(Bitmap.createBitmap(Math.max(480, chart.getMeasuredWidth()), 1000,
				Bitmap.Config.ARGB_8888)));
		// Returns the `topData` field the chart holds after drawing.
		return ReflectionHelpers.getField(chart, "topData");
	}

	private static int sum(String[] figures) {
		return Arrays.stream(figures).mapToInt(Integer::parseInt).sum();
	}

	/** Charts in each area; the first one's figures count perDraw a draw over the default 100. */
	private void charts(int item, int perDraw, int... areas) {
		Activity screen = open(item);
		for (int area : areas) {
			assertEquals(1, ((ViewGroup) screen.findViewById(area)).getChildCount());
			assertTrue(chart(screen, area).length > 1);
		}
		assertEquals("100", ((EditText) screen.findViewById(R.id.qishu_edit)).getText().toString());
		// For example, the flat-number screens count six numbers a draw, so their first chart must
		// add up to 6 × 100 = 600, while special-number screens add up to 100.
		assertEquals(perDraw * 100, sum(chart(screen, areas[0])));
	}

	/** Taps a view and answers the toast it gives. */
	private static String toastAfter(View v) {
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		// Unlike `ScreensTest`, this expects exactly one toast to be shown by the time the click
		// returns.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void liuHeTongJi() {
		Activity screen = open(R.id.liuhe_tongji);
		List<String> first = AppHost.texts(screen.findViewById(R.id.layout_one));
		// `layout_one` holds ten texts, the first a two-digit number.
		assertEquals(10, first.size());
		assertTrue(first.get(0).matches("\\d\\d"));
		// Sorting drops the display order, so only the pair of labels "大" and "小" is checked.
		assertEquals(Arrays.asList("大", "小"), sorted(AppHost.texts(screen.findViewById(R.id.layout_eleven))));
	}

	private static List<String> sorted(List<String> l) {
		l.sort(null);
		return l;
	}

	@Test
	public void liuHeTongJiBallDialog() {
		ViewGroup zodiac = (ViewGroup) open(R.id.liuhe_tongji).findViewById(R.id.layout_five);
		int total = 0;
		for (int i = 0; i < zodiac.getChildCount(); i++) {
			TextView ball = (TextView) zodiac.getChildAt(i);
			ball.performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("特碼生肖", ((TextView) d.findViewById(R.id.title)).getText().toString());
			// The message reads as the sign's name, then "統計的次數：", then its count, so the split
			// gives the name and the count.
			String[] msg = ((TextView) d.findViewById(R.id.message)).getText().toString().split("統計的次數：");
			assertEquals(ball.getText().toString(), msg[0]);
			total += Integer.parseInt(msg[1]);
			d.findViewById(R.id.left).performClick();
			assertTrue(!d.isShowing());
		}
		assertEquals(100, total); // the twelve signs of the special number over 100 draws
	}

	@Test
	public void shengXiaoSeBo() {
		ViewGroup rows = (ViewGroup) open(R.id.sheng_xiaosebo).findViewById(R.id.layout);
		assertEquals(12, rows.getChildCount());
		int balls = 0;
		for (int i = 0; i < 12; i++) {
			balls += ((ViewGroup) rows.getChildAt(i)).getChildCount() - 1; // after the sign's name
		}
		// Across the twelve sign rows, the balls must cover all 49 numbers.
		assertEquals(49, balls);
	}

	@Test
	public void teMaLiShi() {
		charts(R.id.tema_lishi, 1, R.id.srollview, R.id.srollviewtwo);
	}

	@Test
	public void pingMaLiShi() {
		charts(R.id.pingma_lishi, 6, R.id.srollview, R.id.srollviewtwo);
	}

	@Test
	public void weiShuDaXiao() {
		ListView list = (ListView) open(R.id.weishu_daxiao).findViewById(R.id.wsdx_list);
		// One row per draw over the default 100 draws.
		assertEquals(100, list.getAdapter().getCount());
		List<String> row = AppHost.texts(list.getAdapter().getView(1, null, list));
		// Each row has eight texts: the period, ending in "期", then seven "大" or "小" marks.
		assertEquals(8, row.size());
		assertTrue(row.get(0).endsWith("期"));
		assertTrue(row.subList(1, 8).stream().allMatch(s -> s.equals("大") || s.equals("小")));
	}

	@Test
	public void shengXiaoTeMa() {
		charts(R.id.shengxiao_tema, 1, R.id.one_view, R.id.two_view);
	}

	@Test
	public void shengXiaoPingMa() {
		charts(R.id.shengxiao_pingma, 6, R.id.one_view, R.id.two_view);
	}

	@Test
	public void seBoTema() {
		charts(R.id.sebo_tema, 1, R.id.one_view, R.id.two_view);
	}

	@Test
	public void seBoPingMa() {
		charts(R.id.sebo_pingma, 6, R.id.one_view, R.id.two_view);
	}

	@Test
	public void teMaLiangMian() {
		charts(R.id.tema_liangmian, 4, R.id.one_view); // big/small, odd/even, sum and tail sides
	}

	@Test
	public void teMaWeiShu() {
		charts(R.id.tema_weishu, 1, R.id.one_view, R.id.two_view);
	}

	@Test
	public void pingMaWeiShu() {
		charts(R.id.pingma_weishu, 6, R.id.one_view, R.id.two_view);
	}

	@Test
	public void zhengMaZongFen() {
		charts(R.id.zhengma_zongfen, 1, R.id.one_view);
	}

	@Test
	public void haoMaBoDuan() {
		charts(R.id.haoma_boduan, 1, R.id.one_view, R.id.two_view);
	}

	@Test
	public void offlineTheScreensSaySoAndCloseTheirLoadingDialog() {
		open(R.id.liuhe_tongji);
		// The network is cut after the first screen has loaded, so each later screen must fail
		// with the network toast.
		shadowOf((ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int item : new int[] { R.id.sheng_xiaosebo, R.id.pingma_lishi, R.id.shengxiao_pingma, R.id.sebo_tema,
				R.id.sebo_pingma, R.id.pingma_weishu, R.id.haoma_boduan, R.id.liuhe_tongji }) {
			show(item); // waits until no loading dialog shows
			assertEquals(group.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void periodRule() {
		Activity screen = open(R.id.tema_lishi);
		EditText edit = (EditText) screen.findViewById(R.id.qishu_edit);
		View query = screen.findViewById(R.id.pickdate);
		View before = ((ViewGroup) screen.findViewById(R.id.srollview)).getChildAt(0);
		// An empty entry gives `input_period`, while "0", "1000" and "abc" give `illegal_input`.
		// Each case must clear the field, keep the period at "100" and keep the same chart view.
		for (String bad : new String[] { "", "0", "1000", "abc" }) {
			edit.setText(bad);
			assertEquals(screen.getString(bad.isEmpty() ? R.string.input_period : R.string.illegal_input),
					toastAfter(query));
			assertEquals("", edit.getText().toString());
			assertEquals("100", StaticsNews.period);
			assertSame(before, ((ViewGroup) screen.findViewById(R.id.srollview)).getChildAt(0));
		}
		String[] hundred = chart(screen, R.id.srollview);
		// A valid period of 50 reloads the chart, whose special-number figures then add up to 50.
		edit.setText("50");
		query.performClick();
		loaded();
		assertEquals("50", StaticsNews.period);
		String[] fifty = chart(screen, R.id.srollview);
		assertEquals(50, sum(fifty));
		assertNotEquals(Arrays.asList(hundred), Arrays.asList(fifty));
		// The period is shared, so the next screen opens with 50 already in its field and in its
		// figures.
		Activity next = show(R.id.shengxiao_tema);
		assertEquals("50", ((EditText) next.findViewById(R.id.qishu_edit)).getText().toString());
		assertEquals(50, sum(chart(next, R.id.one_view)));
	}
}
