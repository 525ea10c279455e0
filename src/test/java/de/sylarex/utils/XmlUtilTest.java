/*
 * Tests the XML pull-parser helpers. Parsers are built from strings, readers, byte streams with or
 * without a named charset, and assets, then walked through start tags and element text in document
 * order. Malformed markup, absent asset files and unknown charsets surface as null from the
 * walking helpers instead of exceptions.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

	/**
	 * The newlines and indentation between elements are whitespace text that getNextText must
	 * skip. The umlaut checks that each source decodes non-ASCII text correctly.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>\n  <Name>Anna</Name>\n  <empty></empty>\n  <city>K\u00f6ln</city></root>";

	@Test
	public void walksTagsAndTexts() {
		XmlPullParser p = XmlUtil.createPullParser(XML);
		assertEquals("root", XmlUtil.getNextTag(p));
		// Without a tag name, getNextText moves to the next text content, here the text inside
		// Name.
		assertEquals("Anna", XmlUtil.getNextText(p));
		assertEquals("empty", XmlUtil.getNextTag(p));
		// The parser now sits on the empty element, whose text is null rather than an empty
		// string.
		assertNull(XmlUtil.getText(p));
		// "CITY" finds the lower-case city element, so the tag name is matched without regard to
		// case.
		assertEquals("K\u00f6ln", XmlUtil.getNextText("CITY", p));
		// Past the last element both walking helpers return null.
		assertNull(XmlUtil.getNextTag(p));
		assertNull(XmlUtil.getNextText(p));
	}

	@Test
	public void everySourceGivesTheSameDocument() throws Exception {
		XmlPullParser[] parsers = {
				XmlUtil.createPullParser(new StringReader(XML)),
				XmlUtil.createPullParser(XML, "UTF-8"),
				XmlUtil.createPullParser(new ByteArrayInputStream(XML.getBytes("UTF-8"))),
				XmlUtil.createPullParser(new ByteArrayInputStream(XML.getBytes("ISO-8859-1")), "ISO-8859-1") };
		for (XmlPullParser p : parsers)
			assertEquals("K\u00f6ln", XmlUtil.getNextText("city", p));
	}

	@Test
	public void badInputLeavesNoText() {
		assertNull(XmlUtil.getNextText("a", XmlUtil.createPullParser("<a><b></a>")));
		assertNull(XmlUtil.getNextTag(XmlUtil.createAssetsPullParser(org.robolectric.RuntimeEnvironment.getApplication(), "missing.xml")));
		assertNull(XmlUtil.getNextTag(XmlUtil.createPullParser("<a>", "no-such-charset")));
	}
}
