/*
 * Checks ConverterMgr.getColor for every ball from 1 to 49, given both as written and padded to
 * two digits, against red and blue tables kept in the test, with every other number green. It also
 * checks padTwoDigits on spaced, non-numeric, empty, null and Long input.
 */
package com.melnerel.lhbox.util;

import static org.junit.Assert.assertEquals;

import com.melnerel.lhbox.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConverterMgrTest {

	@Test
	public void eachNumberHasItsBallColourWithOrWithoutTheLeadingZero() {
		int[] red = {1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46};
		int[] blue = {3, 4, 9, 10, 14, 15, 20, 25, 26, 31, 36, 37, 41, 42, 47, 48};
		for (int n = 1; n <= 49; n++) {
			final int k = n;
			int colour = Arrays.stream(red).anyMatch(r -> r == k) ? R.drawable.red
					: Arrays.stream(blue).anyMatch(b -> b == k) ? R.drawable.blue : R.drawable.green;
			// The message names the failing number.
			assertEquals("" + n, colour, ConverterMgr.getColor("" + n));
			assertEquals("" + n, colour, ConverterMgr.getColor(ConverterMgr.padTwoDigits(n)));
		}
		// Empty, null and out-of-range input such as "50" all give 0, not a drawable.
		assertEquals(0, ConverterMgr.getColor(""));
		assertEquals(0, ConverterMgr.getColor(null));
		assertEquals(0, ConverterMgr.getColor("50"));
	}

	@Test
	public void numbersArePaddedToTwoDigits() {
		// " 5 " is trimmed and then padded to "05".
		assertEquals("05", ConverterMgr.padTwoDigits(" 5 "));
		assertEquals("", ConverterMgr.padTwoDigits("x"));
		assertEquals("", ConverterMgr.padTwoDigits(""));
		assertEquals("", ConverterMgr.padTwoDigits(null));
		// A Long argument gives "" even though it holds a number.
		assertEquals("", ConverterMgr.padTwoDigits(7L));
	}
}
