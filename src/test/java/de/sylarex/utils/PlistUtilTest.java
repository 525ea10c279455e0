/*
 * Parses plist XML through XmlUtil's pull parser into a tree of PlistObject nodes, then checks
 * navigation, conversion to JSON and failure handling. The root node stands for the plist element
 * and carries its version, and its first child is the top-level dict. Errors show up three ways: a
 * mismatched tag throws, a missing plist root gives null, and converting null throws.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.sylarex.utils.PlistUtil.PlistObject;

import java.io.IOException;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class PlistUtilTest {

	/**
	 * Covers string, integer, true, a nested array holding false and a dict, and a real.
	 */
	private static final String PLIST = "<plist version=\"1.0\"><dict>"
			+ "<key>name</key><string>Anna</string>"
			+ "<key>age</key><integer>42</integer>"
			+ "<key>admin</key><true/>"
			+ "<key>tags</key><array><string>a</string><false/><dict><key>n</key><integer>1</integer></dict></array>"
			+ "<key>weight</key><real>1.5</real>"
			+ "</dict></plist>";

	private static PlistObject parse(String xml) throws Exception {
		return PlistUtil.parsePlist(XmlUtil.createPullParser(xml));
	}

	@Test
	public void parsesATreeAndRendersJson() throws Exception {
		PlistObject root = parse(PLIST);
		assertTrue(root.isPlistRoot());
		assertEquals("Plist version:1.0", root.getValue());
		PlistObject dict = root.getFirstChild();
		// Only 4 of the 5 keys become children; the real entry is absent, as the null lookup below
		// confirms.
		assertEquals(4, dict.getChildCount());
		assertEquals("Anna", dict.getChild("name").getStringValue());
		assertEquals(42, dict.getChild("age").getIntValue());
		assertTrue(dict.getChild("admin").getBooleanValue());
		PlistObject tags = dict.getChild("tags");
		assertEquals(3, tags.getChildCount());
		assertEquals(PlistObject.PLIST_FALSE, tags.getChild(1).getType());
		assertEquals(1, tags.getChild(2).getChild("n").getIntValue());
		assertNull(dict.getChild("weight"));

		String json = PlistUtil.convertToJson(root);
		// Numbers and booleans are written as JSON strings, while nested arrays and dicts keep
		// their shape.
		assertTrue(json, json.contains("\"tags\": [\"a\", \"false\", {\"n\": \"1\"}]"));
		assertTrue(json, json.contains("\"age\": \"42\""));
		// quotes and backslashes in keys and strings are escaped, so the JSON reads them back
		json = PlistUtil.convertToJson(parse("<plist version=\"1.0\"><dict><key>say \"hi\"</key><string>a \"b\" \\ c</string></dict></plist>"));
		assertEquals("a \"b\" \\ c", new JSONObject(json).getString("say \"hi\""));
		PlistUtil.printPlistData(XmlUtil.createPullParser(PLIST));
	}

	@Test
	public void wrongEndTagsAndMissingRootsFail() throws Exception {
		try {
			// A string element closed by a dict end tag is a mismatched tag and must throw.
			parse("<plist><dict><key>a</key><string>x</dict></plist>");
			fail();
		} catch (XmlPullParserException expected) {
		}
		// Without a plist root the parser returns null, and converting that null must throw
		// IOException.
		assertNull(parse("<other></other>"));
		try {
			PlistUtil.convertToJson(parse("<other></other>"));
			fail();
		} catch (IOException expected) {
		}
		try {
			// Converting a file name that cannot be found must throw, though the exception type is
			// not fixed.
			PlistUtil.convertToJson(RuntimeEnvironment.getApplication(), "missing.plist");
			fail();
		} catch (Exception expected) {
		}
	}
}
