/*
 * Finds the innermost cause of a throwable by following getCause links, and reports that cause's
 * message or class name, returning null after logging when the lookup fails.
 */
package de.sylarex.utils;

public class ExceptionUtil {
	private static final String LOG_TAG = ExceptionUtil.class.getName();
	
	public static final Throwable getRootCause(Throwable throwable) {
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
		}

		return throwable;
	}

	/**
	 * A null argument makes getRootCause throw, which is caught here so the caller gets null.
	 */
	public static final String getRootCauseMessage(Throwable throwable) {
		try {
			return getRootCause(throwable).getMessage();

		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "getRootCauseMessage()", throwable);
			return null;
		}
	}

	public static final String getRootCauseClass(Throwable throwable) {
		try {
			return getRootCause(throwable).getClass().getName();

		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "getRootCauseClass()", throwable);
			return null;
		}
	}
}
