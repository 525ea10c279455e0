/*
 * Pins down the string helpers. They cover first-match replacement, whitespace-only checks and
 * stripping, lenient float and int parsing with defaults, and splitting file names at the last
 * dot.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelperTest {

	@Test
	public void replacesOnlyTheFirstMatch() {
		// Arguments go in the order source, replacement, target. Only the first "a" becomes "x".
		// An empty target matches at index 0, so the replacement is prepended.
		assertEquals("x-b-a", StringHelper.getReplacedString("a-b-a", "x", "a"));
		assertEquals("abc", StringHelper.getReplacedString("abc", "x", "z"));
		assertEquals("xabc", StringHelper.getReplacedString("abc", "x", ""));
	}

	@Test
	public void whitespaceAndParsing() {
		assertTrue(StringHelper.isNullOrEmpty(null));
		assertTrue(StringHelper.isNullOrEmpty(" \t\n"));
		assertFalse(StringHelper.isNullOrEmpty(" a "));
		assertEquals("abc", StringHelper.removeEmptySpaces(" a b\tc\n"));
		assertNull(StringHelper.removeEmptySpaces(null));
		assertEquals(1.5f, StringHelper.getFloat(" 1.5 "), 0f);
		assertEquals(0f, StringHelper.getFloat("abc"), 0f);
		assertEquals(-1f, StringHelper.getFloat(null, -1f), 0f);
		assertEquals(5, StringHelper.getInt("5"));
		// getFloat trims " 1.5 ", but getInt does not trim, so " 5" fails to parse and gives the
		// default 0. 2147483648 is one past Integer.MAX_VALUE, so it overflows and yields the
		// given default -1.
		assertEquals(0, StringHelper.getInt(" 5"));
		assertEquals(-1, StringHelper.getInt("2147483648", -1));
	}

	@Test
	public void splitsFileNamesAtTheLastDot() {
		assertEquals("a.tar", StringHelper.getFilenameWithoutExtension("a.tar.gz"));
		assertEquals("gz", StringHelper.getFilenameExtension("a.tar.gz"));
		// A leading dot counts as the separator, so ".profile" has an empty base name. A name with
		// no dot keeps itself as base and has a null extension.
		assertEquals("", StringHelper.getFilenameWithoutExtension(".profile"));
		assertEquals("README", StringHelper.getFilenameWithoutExtension("README"));
		assertNull(StringHelper.getFilenameExtension("README"));
		assertNull(StringHelper.getFilenameExtension(null));
		assertNull(StringHelper.getFilenameWithoutExtension(null));
	}
}
