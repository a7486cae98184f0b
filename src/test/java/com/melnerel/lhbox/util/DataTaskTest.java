package com.melnerel.lhbox.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.cons.LhCons;
import com.melnerel.lhbox.model.Advert;
import com.melnerel.lhbox.model.Base;
import com.melnerel.lhbox.model.Reply;
import com.melnerel.lhbox.model.TuiJian;
import com.melnerel.lhbox.model.WeiShuDaXiao;

import datastub.DataServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataTask's parsers against the data stand-in, whose answers are checked against its history file. */
@RunWith(RobolectricTestRunner.class)
public class DataTaskTest {
	private DataServer server;
	/** The stand-in's draws, newest first: {year, number in the year, n1..n6, special}. */
	private List<int[]> draws;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		draws = new ArrayList<int[]>();
		List<int[]> coming = new ArrayList<int[]>();
		for (String line : Files.readAllLines(Path.of("stubs/datastub/draws.csv"))) {
			String[] f = line.split(",");
			if (!line.startsWith("#")) {
				int[] d = new int[9];
				for (int i = 2; i < 9; i++) {
					d[i] = Integer.parseInt(f[i]);
				}
				if (f[0].isEmpty()) {
					coming.add(d);
				} else {
					d[0] = Integer.parseInt(f[0].substring(0, 4));
					d[1] = Integer.parseInt(f[0].substring(4));
					draws.add(0, d);
				}
			}
		}
		// draws that other tests of this JVM completed (startDraw) joined the history in order
		Base now = DataTask.getBenQiTuiJian();
		int year = Integer.parseInt(now.year1), period = Integer.parseInt(now.peroid1);
		while (draws.get(0)[0] != year || draws.get(0)[1] != period) {
			int[] d = coming.remove(0);
			d[0] = year;
			d[1] = draws.get(0)[0] == year ? draws.get(0)[1] + 1 : 1;
			draws.add(0, d);
		}
	}

	private int sp(int i) {
		return draws.get(i)[8];
	}

	private static int sum(String[] figures) {
		return Arrays.stream(figures).mapToInt(Integer::parseInt).sum();
	}

	/** The chart answers: figures add up to what the latest q draws hold, and differ with q. */
	@Test
	public void chartsAreWorkedOutFromTheLatestDraws() {
		// each chart and how many figures a draw adds to its first data row
		Map<Function<String, String[][]>, Integer> charts = new HashMap<Function<String, String[][]>, Integer>();
		charts.put(DataTask::getTeMaLiShi, 1);
		charts.put(DataTask::getPingMaLiShi, 6);
		charts.put(DataTask::getShengXiaoTeMa, 1);
		charts.put(DataTask::getShengXiaoPingMa, 6);
		charts.put(DataTask::getSeBoTeMa, 1);
		charts.put(DataTask::getSeBoPingMa, 6);
		charts.put(DataTask::getTeMaLiangMian, 4);
		charts.put(DataTask::getTeMaWeiShu, 1);
		charts.put(DataTask::getPingMaWeiShu, 6);
		charts.put(DataTask::getZhengMaZongFen, 1);
		charts.put(DataTask::getHaoMaBoDuan, 1);
		for (Map.Entry<Function<String, String[][]>, Integer> c : charts.entrySet()) {
			String[][] ten = c.getKey().apply("10"), hundred = c.getKey().apply("100");
			assertEquals(10 * c.getValue(), sum(ten[1]));
			assertEquals(100 * c.getValue(), sum(hundred[1]));
			assertEquals(ten[0].length, ten[1].length);
			assertFalse(Arrays.deepEquals(ten, hundred));
			assertNull("no qishu: failure", c.getKey().apply(null));
		}
		String[][] one = DataTask.getTeMaLiShi("1");
		assertEquals("1", one[1][sp(0) - 1]);
		assertEquals("0", one[3][sp(0) - 1]);
		String[][] hot = DataTask.getTeMaLiShi("30");
		for (int n = 1; n <= 49; n++) {
			int count = 0;
			for (int i = 0; i < 30; i++) {
				count += sp(i) == n ? 1 : 0;
			}
			assertEquals(String.valueOf(count), hot[1][n - 1]);
		}
		assertNull("not a number: failure", DataTask.getSeBoTeMa("x"));
	}

	@Test
	public void tablesAndRowsComeFromTheLatestDraws() {
		String[][][] ten = DataTask.getLiuheTongji("10");
		assertEquals(14, ten.length);
		int most = 0;
		for (int n = 1; n <= 49; n++) {
			int count = 0;
			for (int i = 0; i < 10; i++) {
				count += sp(i) == n ? 1 : 0;
			}
			most = Math.max(most, count);
		}
		assertEquals(String.valueOf(most), ten[0][0][1]);
		assertEquals(String.valueOf(ConverterMgr.getColor(ten[0][0][0])), ten[0][0][2]);
		assertEquals(2, ten[13].length);
		assertFalse(Arrays.deepEquals(ten, DataTask.getLiuheTongji("100")));
		assertNull(DataTask.getLiuheTongji(null));

		ArrayList<WeiShuDaXiao> rows = DataTask.getWeiShuDaXiao("10");
		assertEquals(10, rows.size());
		assertEquals(String.format("%03d", draws.get(0)[1]), rows.get(0).period);
		assertEquals(sp(0) % 10 >= 5 ? "大" : "小", rows.get(0).tema);
		assertEquals(100, DataTask.getWeiShuDaXiao("100").size());
		assertNull(DataTask.getWeiShuDaXiao(null));
	}

	@Test
	public void zodiacRowsHoldEveryNumberOnceInOrderOfTheDraws() {
		String[][] ten = DataTask.getShengXiaoSeBo("10"), hundred = DataTask.getShengXiaoSeBo("100");
		assertEquals(12, ten.length);
		TreeSet<String> numbers = new TreeSet<String>();
		for (String[] row : ten) {
			numbers.addAll(Arrays.asList(row[1].split(",")));
		}
		assertEquals(49, numbers.size());
		assertFalse(Arrays.deepEquals(ten, hundred));
		assertNull(DataTask.getShengXiaoSeBo("-3"));

		String[][] year = DataTask.getShengXiaoTeMa();
		long inYear = draws.stream().filter(d -> d[0] == draws.get(0)[0]).count();
		assertEquals(inYear, sum(year[1]));
		assertEquals(inYear, sum(year[3]));
	}

	@Test
	public void recommendationsForTheNextDrawAndPagesOfPastOnes() {
		Base now = DataTask.getBenQiTuiJian();
		int[] last = draws.get(0);
		assertEquals(String.valueOf(last[0]), now.year1);
		assertEquals(String.format("%03d", last[1]), now.peroid1);
		assertEquals(3, now.conList.size());

		Base page = DataTask.getGengDuoTuiJian(now.year1, now.peroid1);
		assertEquals(20, page.titleList.size());
		assertEquals(80, page.conList.size());
		assertEquals(last[0] + "年第" + now.peroid1 + "期", ((TuiJian) page.titleList.get(0)).title);
		String result = ((TuiJian) page.conList.get(1)).result1;
		assertTrue(result, result.equals("中") || result.equals("錯"));
		int[] next = draws.get(20);
		assertEquals(String.format("%03d", next[1]), page.peroid);
		Base more = DataTask.getGengDuoTuiJian(page.year, page.peroid);
		assertEquals(next[0] + "年第" + page.peroid + "期", ((TuiJian) more.titleList.get(0)).title);
		assertNull("no period: failure", DataTask.getGengDuoTuiJian(null, null));
	}

	@Test
	public void advertsAreCachedFromTheStandIn() throws Exception {
		HashMap<String, ArrayList<Advert>> ads = DataTask.getAdsInfo(LhCons.GUANGGAO);
		ArrayList<Advert> top = ads.get(LhCons.TOP_POSITION);
		assertEquals(2, top.size());
		File image = new File(ConverterMgr.getInstance().getCacheDir(), top.get(0).fileName);
		byte[] png = Files.readAllBytes(image.toPath());
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		Advert state = DataTask.checkCacheState();
		assertArrayEquals(new int[] {2}, state.showNums);
		assertFalse(state.modified);
		assertNull(DataTask.getAdsInfo(server.url() + "/api/m/none?t=1"));
	}

	@Test
	public void feedbackRepliesVersionAndNotice() {
		DataTask.readFeedBack();
		assertTrue(DataTask.postAdvice("Tom", "more charts"));
		assertFalse(DataTask.checkReply());
		server.reply(ConverterMgr.getMac(), "done");
		assertTrue(DataTask.checkReply());
		ArrayList<Reply> replies = DataTask.readFeedBack();
		Reply latest = replies.get(0);
		assertEquals("more charts", latest.content);
		assertEquals("done", latest.replycontent);
		assertFalse("read", DataTask.checkReply());

		server.setVersion("2.0", "2026-12-01", "new charts");
		try {
			assertArrayEquals(new String[] {"2.0", "2026-12-01", "new charts"}, DataTask.getVersionInfo());
		} finally {
			server.setVersion("1.0", LocalDate.now().toString(), "");
		}
		String content = DataTask.getNotice().content;
		assertTrue(content, content.contains(String.format("第%03d期", draws.get(0)[1])));
	}
}
