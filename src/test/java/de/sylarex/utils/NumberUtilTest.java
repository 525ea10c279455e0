/*
 * Checks NumberUtil's rounding, its reading of strings with implied decimals and its formatting,
 * then that bad input yields NaN, 0 or null instead of throwing.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilTest {

	@Test
	public void roundsConvertsAndFormats() {
		assertEquals(0.13f, NumberUtil.roundFloatValue(0.125f, 2), 0f);
		// "12345" with 2 decimals reads as 123.45: the last two digits are the fraction.
		assertEquals(123.45f, NumberUtil.convertStringToFloat("12345", 2), 0f);
		assertEquals("125", NumberUtil.floatValueToString(1.25f));
		// 12.34 with 2 decimals gives "1234", the digits with no separator at all.
		assertEquals("1234", NumberUtil.formatedFloatValueWithoutSeperator(12.34f, 2));
		// the shared format must not keep the separator settings of the call before
		assertEquals("1,234.50", NumberUtil.formatedFloatValue(1234.5f, 2));
		assertEquals("1,234.56", NumberUtil.formatedStringValue("123456", 2));
	}

	@Test
	public void badInputIsLoggedAndGivesTheFallback() {
		assertTrue(Float.isNaN(NumberUtil.roundFloatValue(Float.NaN, 2)));
		assertEquals(0f, NumberUtil.convertStringToFloat("abc", 2), 0f);
		assertEquals(0f, NumberUtil.convertStringToFloat(null, 2), 0f);
		// Infinity cannot be formatted, so the result is null.
		assertEquals(null, NumberUtil.floatValueToString(Float.POSITIVE_INFINITY));
	}
}
