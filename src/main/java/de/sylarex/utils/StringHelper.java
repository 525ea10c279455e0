package de.sylarex.utils;

/**
 * Every parser and file-name helper here accepts null without throwing.
 */
public class StringHelper
{
	private static final String logTag=StringHelper.class.getName();

	/**
	 * Returns a new string where replaceWith replaces the first occurrence of findText.
	 * @param str The original string
	 * @param replaceWith The new text which should replace "findText" text part
	 * @param findText The text to find
	 * @return A new string with the replacement
	 */
	public static String getReplacedString(String str, String replaceWith, String findText)
	{
		// Only the first match is replaced. An empty findText matches at index 0, so "abc" with ""
		// replaced by "x" becomes "xabc".
		StringBuffer sb=new StringBuffer(str);
		int start=sb.indexOf(findText);
		if (start!=-1)
			sb.replace(start,start+findText.length(),replaceWith);

		return sb.toString();
	}

	/**
	 * Returns true if the string is null or contains only spaces
	 * @param str The string to check.
	 * @return Returns true if the string is null or contains only spaces.
	 */
	public static final boolean isNullOrEmpty(String str)
	{
		// Any whitespace counts, so " \t\n" is treated as empty.
		if (str!=null && str.replaceAll("\\s+","").length()>0)
			return false;

		return true;
	}

	/**
	 * Removes all whitespace characters.
	 * @param str The string to clean or null.
	 * @return The string without whitespace characters, or null if str is null.
	 */
	public static final String removeEmptySpaces(String str)
	{
		if (str!=null)
			return str.replaceAll("\\s+","");

		return str;
	}

	/**
	 * Extracts a float value from a string.
	 * @param value The string to extract.
	 * @return The extracted float or 0.0
	 */
	public static final float getFloat(String value)
	{
		return getFloat(value,0.0f);
	}

	/**
	 * Extracts a float value from a string.
	 * @param value The string to extract.
	 * @return The extracted float or the default value
	 */
	public static final float getFloat(String value, float onErrorValue)
	{
		try
		{
			// parseFloat trims surrounding whitespace, so " 1.5 " parses, and null or "abc" give
			// onErrorValue.
			return Float.parseFloat(value);
		}
		catch (Exception e)
		{
			return onErrorValue;
		}
	}

	/**
	 * Extracts a int value from a string.
	 * @param value The string to extract.
	 * @return The extracted int or 0
	 */
	public static final int getInt(String value)
	{
		return getInt(value,0);
	}

	/**
	 * Extracts a int value from a string.
	 * @param value The string to extract.
	 * @return The extracted int or the default value
	 */
	public static final int getInt(String value, int onErrorValue)
	{
		try
		{
			// parseInt does not trim, so " 5", "5.0" and "2147483648" (overflow) all give
			// onErrorValue.
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return onErrorValue;
		}
	}

	/**
	 * Returns the filename only without extension.
	 * @param fileName The filename string
	 * @return The filename without the extension.
	 */
	public static final String getFilenameWithoutExtension(String fileName)
	{
		if (fileName==null)
			return fileName;

		// The last dot counts: "a.tar.gz" gives "a.tar" and ".profile" gives "". A dot in a folder
		// name also counts, so "dir.v1/file" gives "dir".
		int extPos=fileName.lastIndexOf('.');
		if (extPos!=-1)
			return fileName.substring(0,extPos);

		return fileName;
	}

	/**
	 * Returns the extension of the fileName.
	 * @param fileName The filename string
	 * @return The extension of the fileName.
	 */
	public static final String getFilenameExtension(String fileName)
	{
		if (fileName==null)
			return null;

		int extPos=fileName.lastIndexOf('.');
		if (extPos!=-1)
			return fileName.substring(extPos+1,fileName.length());

		return null;
	}
}
