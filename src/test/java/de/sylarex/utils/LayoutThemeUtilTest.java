/*
 * Checks LayoutThemeUtil against the test activity's own theme. A local helper reads a colour
 * attribute straight from the theme, and the tests compare that value with what the utility
 * returns. They then check that the inflater and dimension helpers give usable values. Each test
 * builds its own activity, so the tests share no state.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutThemeUtilTest {

	/**
	 * Passes a one-element attribute array, so index 0 is the requested attribute, and 0 is the
	 * fallback when the theme lacks it. The TypedArray is recycled before the colour is returned.
	 */
	private static int themeColor(Activity activity, int attr) {
		TypedArray values = activity.getTheme().obtainStyledAttributes(new int[] { attr });
		int color = values.getColor(0, 0);
		values.recycle();
		return color;
	}

	@Test
	public void themeColorReadsTheAttributeItIsGiven() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		int accent = themeColor(activity, android.R.attr.colorAccent);
		// Accent and background must differ; otherwise a utility that ignored its attr argument
		// would still pass the two comparisons below.
		assertNotEquals(themeColor(activity, android.R.attr.colorBackground), accent);
		assertEquals(accent, LayoutThemeUtil.getThemeColor(activity, android.R.attr.colorAccent));
		assertEquals(themeColor(activity, android.R.attr.colorBackground),
				LayoutThemeUtil.getThemeColor(activity, android.R.attr.colorBackground));
	}

	@Test
	public void inflaterAndTextSizesComeFromTheTheme() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertTrue(LayoutThemeUtil.getLayoutInflater(activity) != null);
		// Only positive results are asserted, not exact pixel values.
		assertTrue(LayoutThemeUtil.getTextStyleHeightValue(activity, android.R.attr.textAppearanceLarge) > 0);
		assertTrue(LayoutThemeUtil.getItemPixelValue(activity, android.R.attr.listPreferredItemHeight) > 0);
	}
}
