/*
 * Checks the static preference helpers against a Robolectric application context. Each typed add
 * returns true and reads back its value. Values land in the private shared-preferences file named
 * "app". Missing keys fall back to type defaults, and storing a null string removes the key.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storesEachTypeInTheAppFile() {
		assertTrue(PrefsUtil.addString(context, "s", "text"));
		assertTrue(PrefsUtil.addBoolean(context, "b", true));
		assertTrue(PrefsUtil.addInt(context, "i", 7));
		// 1L << 40 is 1099511627776, beyond the int range, so the long round trip would fail if
		// the helper stored or read it as an int.
		assertTrue(PrefsUtil.addLong(context, "l", 1L << 40));
		assertEquals("text", PrefsUtil.getString(context, "s"));
		assertTrue(PrefsUtil.getBoolean(context, "b"));
		assertEquals(7, PrefsUtil.getInt(context, "i"));
		assertEquals(1L << 40, PrefsUtil.getLong(context, "l"));
		// Reading through the platform API shows the helper writes to the file named "app" in
		// private mode, so other code reading that file sees the same values.
		assertEquals(7, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("i", 0));

		assertTrue(PrefsUtil.existsPreference(context, "s"));
		assertTrue(PrefsUtil.deletePreference(context, "s"));
		assertFalse(PrefsUtil.existsPreference(context, "s"));
	}

	@Test
	public void missingKeysGiveDefaultsAndNullRemoves() {
		assertEquals("", PrefsUtil.getString(context, "none"));
		assertFalse(PrefsUtil.getBoolean(context, "none"));
		assertEquals(0, PrefsUtil.getInt(context, "none"));
		assertEquals(0L, PrefsUtil.getLong(context, "none"));
		PrefsUtil.addString(context, "s", "x");
		// Adding a null string deletes the key instead of storing an empty value, so
		// existsPreference turns false.
		PrefsUtil.addString(context, "s", null);
		assertFalse(PrefsUtil.existsPreference(context, "s"));
	}
}
