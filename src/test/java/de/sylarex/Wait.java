/*
 * A bounded polling loop for tests whose callbacks are posted to Robolectric's paused main looper
 * from other threads: each pass runs the queued main-looper work, then checks the condition.
 */
package de.sylarex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: bounded waits that keep the main looper running. */
public final class Wait {

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is idled before each check, so callbacks posted since the last pass have
			// run when the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// Short sleeps give background threads time to post their next callback; an
				// interrupt ends the wait as a failure.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
