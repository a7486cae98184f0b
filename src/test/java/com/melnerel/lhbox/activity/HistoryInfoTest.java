/*
 * Drives the history screen from the app's start and checks it against what DataTask fetches from
 * the same data server: the current year's list, a year picked in the date dialog, and the detail
 * dialog a row opens. Two further tests call the parsers directly, one checking the year and
 * period cut from a title, the other how detail entries pair into rows, using a throwaway local
 * HTTP server for shapes the data server does not serve. AppHost.stop after each test resets the
 * services, the time zone and the recorded intents.
 */
package com.melnerel.lhbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.R;
import com.melnerel.lhbox.cons.LhCons;
import com.melnerel.lhbox.model.LiShi;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;
import com.melnerel.lhbox.util.HttpMgr;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** HistoryInfo from the app's start, and the rules of the two parsers HistoryInfo joins. */
@RunWith(RobolectricTestRunner.class)
public class HistoryInfoTest {
	/** A year the stand-in's history holds whole: its draws end in the week before today. */
	private static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1;

	@After
	public void stop() {
		AppHost.stop();
	}

	/** The main menu's second row: the history screen, once its first list has come. */
	private static HistoryInfo open() {
		MainMenu menu = StartTest.mainMenu();
		menu.getListView().performItemClick(null, 1, 1);
		HistoryInfo h = (HistoryInfo) AppHost.follow(menu);
		// The list fills from background work, so the main looper is run until rows appear; the 10
		// s limit turns a list that never fills into a failed assertion.
		assertTrue(AppHost.waitFor(() -> list(h).getCount() > 0, 10000));
		return h;
	}

	private static ListView list(HistoryInfo h) {
		return (ListView) h.findViewById(R.id.mylist);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCurrentYearsDrawsAsServed() {
		HistoryInfo h = open();
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(year + "年", text(h.getWindow().getDecorView(), R.id.date_text));
		// Fetching the same year again through DataTask gives the rows the screen should show, in
		// order.
		ArrayList<LiShi> served = DataTask.getLiShiKaiJiang(year);
		ListView list = list(h);
		assertEquals(served.size(), list.getCount());
		for (int i = 0; i < served.size(); i++)
			assertEquals(served.get(i).title, text(list.getAdapter().getView(i, null, list), R.id.title));
		// Periods compare as strings, so a first period greater than the last shows that the
		// newest draw is listed first.
		assertTrue(served.get(0).period.compareTo(served.get(served.size() - 1).period) > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(served.get(0).num7, text(row, R.id.nb7));
		assertEquals(served.get(0).name7, text(row, R.id.name7));
		// The number's ball background must be the drawable resource ConverterMgr picks for that
		// number.
		assertEquals(ConverterMgr.getColor(served.get(0).num7),
				shadowOf(row.findViewById(R.id.nb7).getBackground()).getCreatedFromResId());
	}

	@Test
	public void anotherYearIsListedAndAYearWithoutDrawsSaysNoData() {
		HistoryInfo h = open();
		pick(h, LAST_YEAR);
		// Both the count and the first row's year are checked, since a count alone could still
		// match the previous year's list.
		assertTrue(AppHost.waitFor(() -> list(h).getCount() == DataTask.getLiShiKaiJiang("" + LAST_YEAR).size()
				&& ((LiShi) list(h).getItemAtPosition(0)).year.equals("" + LAST_YEAR), 10000));
		assertEquals(LAST_YEAR + "年", text(h.getWindow().getDecorView(), R.id.date_text));
		// The test expects 2019 to have no draws on the server: the list empties and the no-data
		// toast appears.
		pick(h, 2019);
		assertTrue(AppHost.waitFor(() -> list(h).getCount() == 0, 10000));
		assertEquals(h.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
	}

	private static void pick(HistoryInfo h, int year) {
		h.findViewById(R.id.pickdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, 0, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aRowOpensItsDrawsDetails() {
		HistoryInfo h = open();
		LiShi draw = (LiShi) list(h).getItemAtPosition(2);
		list(h).performItemClick(null, 2, 2);
		// Waits until the latest dialog is showing and holds kj_title, so that an earlier dialog
		// is not taken for the detail dialog.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.kj_title) != null, 10000));
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<Object> served = DataTask.getLiShiXiangXi(draw.year, draw.period);
		String[] info = (String[]) served.get(0);
		assertEquals(draw.title, text(d, R.id.kj_title));
		assertEquals(draw.num1, text(d, R.id.nb1));
		assertEquals(draw.name7, text(d, R.id.name7));
		int[] fields = {R.id.tmds, R.id.tmdx, R.id.zhdx, R.id.zhds};
		// Entries 15 to 18 of the first result's string array fill these four fields in this
		// order.
		for (int k = 0; k < 4; k++)
			assertEquals(info[15 + k], text(d, fields[k]));
		ListView tips = (ListView) d.findViewById(R.id.historyresult_list);
		assertEquals(((String[][]) served.get(1)).length, tips.getCount());
	}

	@Test
	public void kaiJiangCutsYearAndPeriodFromTheTitle() {
		AppHost.server();
		ArrayList<LiShi> draws = DataTask.getLiShiKaiJiang("" + LAST_YEAR);
		// Rows are newest first, so the last one is the year's first period.
		LiShi oldest = draws.get(draws.size() - 1);
		assertEquals(LAST_YEAR + "年第001期", oldest.title);
		assertEquals("" + LAST_YEAR, oldest.year);
		assertEquals("001", oldest.period);
	}

	@Test
	public void xiangXiPairsEntriesFourToARow() throws Exception {
		AppHost.server();
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("year", "" + LAST_YEAR);
		p.put("period", "001");
		JSONArray raw = new JSONObject(HttpMgr.httpByGet(LhCons.LHC_LISHI_XIANGXI, p))
				.getJSONArray("itemArray0");
		String[][] even = (String[][]) DataTask.getLiShiXiangXi("" + LAST_YEAR, "001").get(1);
		// Entry 0 of itemArray0 is the title, so the rest must be an even count; each row joins
		// entries 2i+1 and 2i+2, so for example seven raw entries give three rows.
		assertEquals(0, (raw.length() - 1) % 2);
		assertEquals((raw.length() - 1) / 2, even.length);
		for (int i = 0; i < even.length; i++)
			assertArrayEquals(new String[] {raw.getJSONArray(2 * i + 1).getString(0),
					raw.getJSONArray(2 * i + 1).getString(1), raw.getJSONArray(2 * i + 2).getString(0),
					raw.getJSONArray(2 * i + 2).getString(1)}, even[i]);
		// The stand-in always has an even count: an odd one, and a title alone, from a local server.
		String[][] odd = (String[][]) local("[[\"2025年\",\"001\"],[\"a\",\"1\"],[\"b\",\"2\"],[\"c\",\"3\"]]").get(1);
		// Three entries after the title give two rows, the last padded with two single spaces; the
		// title alone gives null instead of an empty array.
		assertArrayEquals(new String[][] {{"a", "1", "b", "2"}, {"c", "3", " ", " "}}, odd);
		assertNull(local("[[\"2025年\",\"001\"]]").get(1));
	}

	/** getLiShiXiangXi against a local server answering itemArray0 as given. */
	private static ArrayList<Object> local(String itemArray0) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] body = ("{\"itemArray1\":[[\"t\"]],\"itemArray0\":" + itemArray0 + "}")
				.getBytes(StandardCharsets.UTF_8);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		// LHC_LISHI_XIANGXI is a static, so it is restored in finally, and the server stopped,
		// even when the parse throws.
		String saved = LhCons.LHC_LISHI_XIANGXI;
		LhCons.LHC_LISHI_XIANGXI = "http://127.0.0.1:" + server.getAddress().getPort() + "/x?t=32";
		try {
			return DataTask.getLiShiXiangXi("2025", "001");
		} finally {
			LhCons.LHC_LISHI_XIANGXI = saved;
			server.stop(0);
		}
	}
}
