/*
 * Exercises LogUtil's static, process-wide state: a bounded list of formatted log lines, a bounded
 * list of data entries, a debugging switch, and its role as the default uncaught exception
 * handler. Every test starts by registering and clearing both lists. Every test ends by restoring
 * the default log size and re-enabling debugging, because changes would otherwise carry into the
 * next test. The crash test posts a report to a LocalServer and then checks that the earlier
 * handler still receives the exception.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.util.Log;

import de.sylarex.LocalServer;
import de.sylarex.Wait;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

	@Before
	public void register() {
		LogUtil.register(RuntimeEnvironment.getApplication());
		LogUtil.clearLog();
		LogUtil.clearData();
	}

	@After
	public void restore() {
		// Tests change both settings and LogUtil keeps them statically, so they are reset after
		// each test.
		LogUtil.setLogSize(LogUtil.DEFAULT_MAX_LOG_SIZE);
		LogUtil.setDebuggingEnabled(true);
	}

	@Test
	public void logKeepsTheNewestEntriesAndGoesToLogcat() {
		// With room for 4, five entries are written, so the oldest ("first") is dropped and the
		// remaining four are numbered 0 to 3 from oldest to newest.
		LogUtil.setLogSize(4);
		LogUtil.d("T", "first");
		LogUtil.e("T", "error");
		LogUtil.i("T", "info");
		LogUtil.w("T", "warn");
		// The assertions below expect the stored entry to include the cause chain, with the outer
		// exception shown as java.lang.Throwable plus its message.
		LogUtil.e("T", "failed", new IllegalArgumentException("bad arg", new RuntimeException("inner")));
		String log = LogUtil.getLog();
		assertFalse(log.contains("first"));
		assertTrue(log.contains("0: <font color=\"#ff0000\">T : error</font>"));
		assertTrue(log.contains("1: <font color=\"#00ff00\">T : info</font>"));
		assertTrue(log.contains("2: <font color=\"#FF9428\">T : warn</font>"));
		assertTrue(log.contains("java.lang.Throwable: bad arg"));
		assertTrue(log.contains("Caused by: java.lang.RuntimeException: inner"));

		// Shrinking to 2 keeps only the newest two entries (warn and the failed entry), renumbers
		// warn as 0, and notes the new size in the log text.
		LogUtil.setLogSize(2);
		log = LogUtil.getLog();
		assertTrue(log.contains("current size:2"));
		assertFalse(log.contains("T : info"));
		assertTrue(log.contains("0: <font color=\"#FF9428\">T : warn</font>"));

		// An entry dropped from the list was still sent to logcat at DEBUG level; ShadowLog finds
		// it by its message.
		ShadowLog.LogItem last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T"))
			if (item.msg.equals("first")) last = item;
		assertEquals(Log.DEBUG, last.type);

		LogUtil.clearLog();
		assertFalse(LogUtil.getLog().contains("T :"));
	}

	@Test
	public void dataKeepsTheNewestFifteen() {
		// Writes DATA_MAX_SIZE + 2 entries and expects 15 to be kept: entry0 and entry1 drop out,
		// and entry2 to entry16 are numbered 0 to 14. The trailing newline in "entry1\n" stops it
		// from matching entry10 to entry16.
		for (int i = 0; i < LogUtil.DATA_MAX_SIZE + 2; i++)
			LogUtil.addData("entry" + i);
		String data = LogUtil.getData();
		assertFalse(data.contains("entry1\n"));
		assertTrue(data.contains("0: entry2\n"));
		assertTrue(data.contains("14: entry16\n"));
		// Both print calls are made only to show that they run without throwing.
		LogUtil.printData();
		LogUtil.printLog();
		LogUtil.clearData();
		assertFalse(LogUtil.getData().contains("entry"));
	}

	@Test
	public void disabledDebuggingCollectsNothing() {
		// Entries written while debugging is off are not kept, even after debugging is turned back
		// on.
		LogUtil.setDebuggingEnabled(false);
		LogUtil.i("T", "hidden");
		LogUtil.addData("hidden data");
		LogUtil.setDebuggingEnabled(true);
		assertFalse(LogUtil.getLog().contains("hidden"));
		assertFalse(LogUtil.getData().contains("hidden"));
	}

	@Test
	public void aFailedRegisterKeepsThePreviousHandler() throws Exception {
		// Disabling debugging puts back the handler that was installed before LogUtil (as the
		// crash test shows), so previous is that earlier handler.
		LogUtil.setDebuggingEnabled(false);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Field initialized = LogUtil.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		// Clearing the private initialized flag by reflection makes the next register run its full
		// setup again.
		initialized.set(null, false);
		LogUtil.setDebuggingEnabled(true);
		// A package name that the package manager does not know makes register fail, and the
		// default handler must then stay the earlier one.
		LogUtil.register(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override public String getPackageName() { return "no.such.app"; }
		});
		assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
		// Registers again with the real application so that later tests find LogUtil installed.
		LogUtil.register(RuntimeEnvironment.getApplication());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void crashReportReachesTheServerThenThePreviousHandler() throws Exception {
		try (LocalServer server = new LocalServer().serve("/service/crashreport", 200, "ok")) {
			LogUtil.setReportUrl(server.url("/service/crashreport"));
			LogUtil.addData("data entry");
			LogUtil.w("T", "log entry");
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof LogUtil);

			IllegalStateException crash = new IllegalStateException("boom");
			// Calling the handler directly simulates a crash without ending the test thread; the
			// report is sent in the background, so the test waits for the body to arrive.
			handler.uncaughtException(Thread.currentThread(), crash);
			Wait.until(() -> server.bodies.size() == 1);

			// The report is an HTML page holding the library version, the numbered data entries,
			// the log lines and the exception.
			String body = new String(server.bodies.get(0), "UTF-8");
			assertTrue(body.startsWith("<html>"));
			assertTrue(body.contains("AndLib Version: 1.1.29"));
			assertTrue(body.contains("0: data entry"));
			assertTrue(body.contains("T : log entry"));
			assertTrue(body.contains("java.lang.IllegalStateException: boom"));
			assertEquals("POST", server.requests.get(0).getRequestMethod());
			String query = server.requests.get(0).getRequestURI().getRawQuery();
			// The query carries platform, app, version and a mac parameter that may be empty.
			assertTrue(query, query.matches("platform=android&app=[^&]+&version=[^&]+&mac=[^&]*"));

			// Disabling debugging reinstalls the earlier handler. The cast shows it also
			// implements Supplier, and the wait expects it to yield the very same crash object,
			// proving that LogUtil passed the exception on. Enabling debugging reinstalls LogUtil.
			LogUtil.setDebuggingEnabled(false);
			Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			assertNotSame(handler, previous);
			Wait.until(() -> ((Supplier<Throwable>) previous).get() == crash);
			LogUtil.setDebuggingEnabled(true);
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		}
	}
}
