package de.sylarex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * A class to handle common used general resources
 */
public class SystemUtil
{
	private static final String logTag=SystemUtil.class.getName();

	/**
	 * Find out the language of the phones locale
	 * @param ctx The application context.
	 * @return The Android Locale language ID e.g. "de"
	 */
	public static final String getLanguage(Context ctx)
	{
		// Returns the code of the first locale in the configuration, such as "de", without the
		// region.
		return ctx.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Checks if the app has the given permission.
	 * @param context The application context.
	 * @param permissionString The String name of the permission to find out if we have permission to go ahead.
	 * @return true if the app has the given permission, otherwise false.
	 */
	public static boolean checkPermission(Context context, String permissionString)
	{
		// During an IPC call this also grants if the calling process holds the permission. Outside
		// a call it checks only this app.
		int check=context.checkCallingOrSelfPermission(permissionString);
		if (check==PackageManager.PERMISSION_GRANTED)
			return true;

		return false;
	}
}
