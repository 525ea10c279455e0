package de.sylarex.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements XML memory and streaming processing functions using PULL parsing.
 */
public class XmlUtil
{
	private static final String logTag=XmlUtil.class.getName();

	/**
	 * Creates an XmlPullParser from a inputstream.
	 * @param stream The inputstream which should be parsed.
	 * @param encoding The encoding of the inputstream data.
	 * @return The generated XmlPullParser.
	 */
	public static XmlPullParser createPullParser(java.io.InputStream stream, String encoding)
	{
		// Returns null if no parser can be created. If setInput fails, the parser created so far
		// is returned without input.
		XmlPullParser p=null;
		try
		{
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			p=factory.newPullParser();
			p.setInput(stream,encoding);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib createParser(InputStream in,String encoding)",e);
		}

		return p;
	}

	/**
	 * Creates an XmlPullParser from a Reader instance.
	 * @param reader The Reader whose data should be parsed.
	 * @return The generated XmlPullParser.
	 */
	public static XmlPullParser createPullParser(Reader reader)
	{
		XmlPullParser p=null;
		try
		{
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			p=factory.newPullParser();
			p.setInput(reader);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib createParser(Reader in)",e);
		}

		return p;
	}

	/**
	 * Creates an XmlPullParser instance from a String value which should contain XML data.
	 * @param data The data as a String which should be parsed.
	 * @return The generated XmlPullParser.
	 */
	public static XmlPullParser createPullParser(String data)
	{
		// A null data string makes StringReader throw NullPointerException, which is not caught
		// here.
		return createPullParser(new StringReader(data));
	}

	/**
	 * Creates an XmlPullParser instance from a String value which should contain XML data.
	 * @param input The data as a String which should be parsed.
	 * @param encoding The encoding of the inputstream data.
	 * @return The generated XmlPullParser.
	 */
	public static XmlPullParser createPullParser(String input, String encoding)
	{
		InputStream is=null;
		try
		{
			// An unknown encoding name leaves is null, and the overload below then fails in
			// setInput.
			is=new ByteArrayInputStream(input.getBytes(encoding));
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib createPullParser(String input,String encoding)",e);
		}

		return createPullParser(is,encoding);
	}

	/**
	 * Creates an XmlPullParser instance from an inputstream, leaving the encoding detection to the parser.
	 * @param stream The inputstream which should be parsed.
	 * @return The generated XmlPullParser.
	 */
	public static XmlPullParser createPullParser(InputStream stream)
	{
		// A null encoding lets the parser read it from the XML declaration or the byte order mark.
		return createPullParser(stream,null);
	}

	/**
	 * Creates an XmlPullParser instance from the assets folder.
	 * @param ctx The application Context.
	 * @param filename The filename in the assets folder, if it is in any subfolder the pathis has to be set here too.
	 * @return The generated XmlPullParser instance.
	 */
	public static XmlPullParser createAssetsPullParser(Context ctx, String filename)
	{
		return createPullParser(FileStreamUtil.openAssetStream(ctx,filename));
	}

	/**
	 * Returns the next text of the next tag we are looking for, or null if it wasn't found.
	 * @param byTagName The name of the XML tag to search in the XML document for.
	 * @param p The XmlPullParser instance which gives access to the XML data and is already at an XML tag position.
	 * @return The text of the next XML tag which was found or null.
	 */
	public static String getNextText(String byTagName, XmlPullParser p)
	{
		try
		{
			String tag;
			// Tag names are compared case-insensitively. If no tag matches, the parser is left at
			// END_DOCUMENT.
			while ((tag=getNextTag(p))!=null)
				if (tag.equalsIgnoreCase(byTagName))
					return getText(p);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib getText(tag name):"+byTagName,e);
		}

		return null;
	}

	/**
	 * Returns the text at the current parser position.
	 * @param p The XmlPullParser instance which gives access to the XML data and is already at the position where next() would be called to fetch the wanted element inner text.
	 * @return The text of the current XML tag at the time of calling this method.
	 */
	public static String getText(XmlPullParser p)
	{
		String ret=null;
		try
		{
			// After getNextTag the current event is the one after START_TAG. For an empty element
			// like <a></a> that is END_TAG, so null is returned.
			ret=p.getText();
			p.next();
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib getText()",e);
		}

		return ret;
	}

	/**
	 * Returns the next XML tag name.
	 * @param p The XmlPullParser instance which gives access to the XML data and is already at an XML tag position.
	 * @return The next tag name of an XML document or null if not found or an exception occurred.
	 */
	public static String getNextTag(XmlPullParser p)
	{
		try
		{
			// The search starts with the current event, so a parser already on a START_TAG returns
			// that tag without moving first.
			int et=p.getEventType();
			while (et!=XmlPullParser.END_DOCUMENT)
			{
				if (et==XmlPullParser.START_TAG)
				{
					// getName() has to be read before next(), because after next() the parser is
					// no longer on the start tag.
					String ret=p.getName();
					p.next(); // Calling next on element name so the next getText() call will access the inner text of this element
					return ret;
				}

				et=p.next();
			}
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib getNextTag()",e);
		}

		return null;
	}

	/**
	 * Returns the next non-whitespace text of the XML document, or null if none was found.
	 * @param p The XmlPullParser instance which gives access to the XML data.
	 * @return The next text which was found or null.
	 */
	public static String getNextText(XmlPullParser p)
	{
		try
		{
			int et=p.getEventType();
			while (et!=XmlPullParser.END_DOCUMENT)
			{
				// Whitespace-only text between tags is skipped.
				if (et==XmlPullParser.TEXT && !p.isWhitespace())
				{
					String text=p.getText();
					p.next(); // We have done our work, let the parser move to the next token
					return text;
				}

				et=p.next();
			}
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib getNextText()",e);
		}

		return null;
	}
}
