package de.sylarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The class PrefsUtil provides a few simple methods to save and retrieve values to/from preferences.
 */
public class PrefsUtil
{
	/**
	 * Every method here works on the one private preferences file named "app", so keys from all
	 * callers share a single namespace.
	 */
	private static final String logTag = PrefsUtil.class.getName();

	/**
	 * Check if a (key,value) preference already exists for the given key.
	 * @param context The application context.
	 * @param key The key.
	 * @return true if the preferences file contains the given key, otherwise false.
	 */
	public static boolean existsPreference(Context context, String key)
	{
		// Only checks for the key; a stored "", false or 0 exists even though the getters return
		// the same value for a missing key.
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		return settings.contains(key);
	}

	/**
	 * Delete a preference.
	 * @param context The application context.
	 * @param key The key.
	 * @return true if the preferences change has been committed to persistent storage, otherwise false.
	 */
	public static boolean deletePreference(Context context, String key)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.remove(key);
		// commit() writes synchronously and reports success. Removing a key that is not present
		// still commits and normally returns true.
		return editor.commit();
	}

	/**
	 * Sets the value for a string preference.
	 * @param context The application context.
	 * @param key The key.
	 * @param value The String value.
	 * @return true if the preferences change has been committed to persistent storage, otherwise false.
	 */
	public static boolean addString(Context context, String key, String value)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(key,value);
		// Storing null through putString removes the key instead of keeping a null entry.
		return editor.commit();
	}

	/**
	 * Get the String value of a preference entry.
	 * @param context The application context.
	 * @param key The key.
	 * @return The String value. When there is no entry yet for this key it returns "".
	 */
	public static String getString(Context context, String key)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		// A missing key and a stored "" both give "", so use existsPreference to tell them apart.
		return settings.getString(key,"");
	}

	/**
	 * Sets the value for a boolean preference.
	 * @param context The application context.
	 * @param key The key.
	 * @param value The boolean value.
	 * @return true if the preferences change has been committed to persistent storage, otherwise false.
	 */
	public static boolean addBoolean(Context context, String key, boolean value)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(key,value);
		return editor.commit();
	}

	/**
	 * Get the boolean value of a preference entry.
	 * @param context The application context.
	 * @param key The key.
	 * @return The boolean value. When there is no entry yet for this key it returns false.
	 */
	public static boolean getBoolean(Context context, String key)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		// If the key holds a value of another type, SharedPreferences throws ClassCastException;
		// this applies to every typed getter here.
		return settings.getBoolean(key,false);
	}

	/**
	 * Sets the value for an integer preference.
	 * @param context The application context.
	 * @param key The key.
	 * @param value The int value.
	 * @return true if the preferences change has been committed to persistent storage, otherwise false.
	 */
	public static boolean addInt(Context context, String key, int value)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putInt(key,value);
		return editor.commit();
	}

	/**
	 * Get the int value of a preference entry.
	 * @param context The application context.
	 * @param key The key.
	 * @return The int value. When there is no entry yet for this key it returns 0.
	 */
	public static int getInt(Context context, String key)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		// Keys written with addLong cannot be read here; int and long entries are separate types
		// in SharedPreferences.
		return settings.getInt(key,0);
	}

	/**
	 * Sets the value for a long preference.
	 * @param context The application context.
	 * @param key The key.
	 * @param value The long value.
	 * @return true if the preferences change has been committed to persistent storage, otherwise false.
	 */
	public static boolean addLong(Context context, String key, long value)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(key,value);
		return editor.commit();
	}

	/**
	 * Get the long value of a preference entry.
	 * @param context The application context.
	 * @param key The key.
	 * @return The long value. When there is no entry yet for this key it returns 0.
	 */
	public static long getLong(Context context, String key)
	{
		SharedPreferences settings=context.getSharedPreferences("app",Context.MODE_PRIVATE);
		return settings.getLong(key,0);
	}
}
