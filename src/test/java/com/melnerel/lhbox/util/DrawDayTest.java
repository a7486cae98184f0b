package com.melnerel.lhbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnerel.lhbox.AppHost;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules OpenResult's draw day rests on: ConverterMgr's windows and the current draw's slots. */
@RunWith(RobolectricTestRunner.class)
public class DrawDayTest {

	@After
	public void stop() {
		AppHost.stop();
	}

	@Test
	public void windowsOfTheDrawEvening() {
		// local time: {h, m}, then betw2100and2130, after2130, before2135, after2140
		int[][] at = {{20, 0, 0, 0, 1, 0}, {21, 15, 1, 0, 1, 0}, {21, 32, 0, 1, 1, 0}, {21, 37, 0, 1, 0, 0},
				{21, 41, 0, 1, 0, 1}};
		LocalDate day = null;
		// At 21:32 both after2130 and before2135 hold; at 21:37 neither before2135 nor after2140
		// does.
		for (int[] t : at) {
			// clock gets back the day it returned last, and the final day is the one isOpenDay is
			// checked against below.
			day = AppHost.clock(day, t[0], t[1]);
			String when = t[0] + ":" + t[1];
			assertEquals(when, t[2] == 1, ConverterMgr.betw2100and2130());
			assertEquals(when, t[3] == 1, ConverterMgr.after2130());
			assertEquals(when, t[4] == 1, ConverterMgr.before2135());
			assertEquals(when, t[5] == 1, ConverterMgr.after2140());
			long to2100 = ConverterMgr.getTimeTo2100();
			// Time to 21:00, for example 20:00 gives 3600000; past 21:00 it goes negative (21:15
			// gives -900000). 31 s of slack either way.
			long expected = ((21 - t[0]) * 60 - t[1]) * 60000L;
			assertTrue(when + " " + to2100, Math.abs(to2100 - expected) <= 31000);
		}
		// a day's date as the server writes it, padded: "2025年03月05日"
		String today = String.format("%d年%02d月%02d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		assertTrue(ConverterMgr.isOpenDay(today));
		LocalDate other = day.plusDays(1);
		assertFalse(ConverterMgr.isOpenDay(String.format("%d年%02d月%02d日", other.getYear(), other.getMonthValue(),
				other.getDayOfMonth())));
		assertFalse(ConverterMgr.isOpenDay(null));
		// a countdown, whatever the local zone
		assertEquals("01:01:01", ConverterMgr.formatDuration(3661000));
		// 3661000 ms is 1 h 1 min 1 s.
		assertEquals("00:00:00", ConverterMgr.formatDuration(0));
		assertEquals("illegal time", ConverterMgr.formatDuration(-1));
	}

	@Test
	public void currentDrawFillsItsSlotsFromAFullMa() {
		AppHost.server();
		Object[] data = DataTask.getBenQiKaiJiang();
		// Slots 0 to 20 are seven groups of three, each led by a number; slot 21 is 0 once the
		// draw is complete; slot 28 is the period.
		assertEquals(29, data.length);
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			String ball = (String) data[i * 3];
			// every third entry is a number of 1..49, so it has a colour; the two after it are not numbers
			assertTrue(ball, ball.matches("\\d\\d") && ConverterMgr.getColor(ball) != 0);
			assertEquals(0, ConverterMgr.getColor((String) data[i * 3 + 2]));
			// The first ball has no separator, and the seventh is prefixed ",特碼:".
			line.append(i == 6 ? ",特碼:" : i == 0 ? "" : ",").append(ball);
		}
		assertEquals(0, data[21]);
		int id = (Integer) data[28];
		assertEquals(String.format("六合彩第%03d期開獎結果：%s。", id, line), data[27]);
		String date = (String) data[25];
		assertTrue(date, date.matches("\\d{4}年\\d\\d月\\d\\d日"));
		assertTrue(((String) data[23]).matches("\\Q" + date + "\\E第\\d{3}期"));
		assertTrue(((String) data[26]).matches("第\\d{3}期開獎時間：\n\\Q" + date + "\\E21:30 星期.\n敬請期待,祝您好運!"));
		assertEquals(data[23] + "21:30", data[24]);
	}

	@Test
	public void aDrawInProgressGivesAShortMaWhoseMissingSlotsAreEmpty() {
		AppHost.server().startDraw();
		for (int k = 1; k <= 7; k++) {
			Object[] data = DataTask.getBenQiKaiJiang();
			// After k reveals, exactly the first 3k slots are filled.
			for (int i = 0; i < 21; i++)
				assertEquals(k + ":" + i, i < 3 * k, !"".equals(data[i]));
			// the result line needs the special number (slot 18): until then, "none yet" for the period drawn
			if (k < 7)
				assertEquals(String.format("第%03d期開獎結果：暫無。", data[28]), data[27]);
			else
				assertTrue(((String) data[27]).endsWith(",特碼:" + data[18] + "。"));
			// Slot 21 stays 1 until the seventh number is out.
			assertEquals(k < 7 ? 1 : 0, data[21]);
		}
	}
}
