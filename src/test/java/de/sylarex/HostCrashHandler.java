/*
 * One object plays three roles: the run-start hook installs it as the default uncaught-exception
 * handler, the handler method stores what it receives, and get hands that throwable to tests.
 */
package de.sylarex;

import java.util.function.Supplier;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The test host's part: sets a default uncaught-exception handler when the run starts, as
 * Android's runtime does for every app, so LogUtil has a previous handler to hand crashes on to.
 * It keeps the last throwable it was handed.
 */
public class HostCrashHandler extends RunListener implements Thread.UncaughtExceptionHandler, Supplier<Throwable> {
	/**
	 * Volatile because the handler runs on the crashing thread while tests read from their own;
	 * each new crash replaces the one before, and it stays null until the first.
	 */
	private volatile Throwable last;

	@Override
	public void testRunStarted(Description description) {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		last = throwable;
	}

	@Override
	public Throwable get() {
		return last;
	}
}
