/*
 * Drives the base activity, action bar activity, fragment activity and fragment through
 * Robolectric lifecycles. Each lifecycle callback must write a "<class name> : <method>() called"
 * line to the shared LogUtil log in the right order. The startActivityClass helpers must launch
 * the named class carrying the given extras. The log is cleared before every test so lines from
 * earlier tests cannot satisfy the order checks.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.sylarex.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

	@Before
	public void clearLog() {
		LogUtil.clearLog();
	}

	/**
	 * Each call is searched from where the previous one was found, so calls must appear in the
	 * given order. from is set to the match start, not past it, so two equal names in a row can
	 * match the same line.
	 */
	private static void assertLifecycleLogged(String tag, String... calls) {
		String log = LogUtil.getLog();
		int from = 0;
		for (String call : calls) {
			int at = log.indexOf(tag + " : " + call + "() called", from);
			assertTrue(call + " missing or out of order in " + log, at >= 0);
			from = at;
		}
	}

	/**
	 * Runs the start action, then takes the intent the shadow recorded and checks its target class
	 * and that extra "k" arrived as "v".
	 */
	private static void assertStartsWithExtras(Activity activity, Runnable start, Class<?> target) {
		start.run();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), started.getComponent().getClassName());
		assertEquals("v", started.getStringExtra("k"));
	}

	private static Bundle extras() {
		Bundle extras = new Bundle();
		extras.putString("k", "v");
		return extras;
	}

	@Test
	public void actionBarActivityStartsUnderAppCompatThemeAndLogsItsLifecycle() {
		ActivityController<BaseActionBarActivity> controller = Robolectric.buildActivity(BaseActionBarActivity.class).setup();
		final BaseActionBarActivity activity = controller.get();
		// A non-null support action bar shows the activity came up under an AppCompat theme that
		// provides one.
		assertTrue(activity.getSupportActionBar() != null);
		controller.pause().stop();
		assertLifecycleLogged(BaseActionBarActivity.class.getName(), "onCreate", "onStart", "onResume", "onPause", "onStop");
		assertStartsWithExtras(activity, new Runnable() {
			public void run() { activity.startActivityClass(BaseActivity.class, extras()); }
		}, BaseActivity.class);
	}

	@Test
	public void activityLogsItsLifecycleAndStartsActivities() {
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup().pause().stop();
		final BaseActivity activity = controller.get();
		assertLifecycleLogged(BaseActivity.class.getName(), "onCreate", "onStart", "onResume", "onPause", "onStop");
		assertStartsWithExtras(activity, new Runnable() {
			public void run() { activity.startActivityClass(BaseFragmentActivity.class, extras()); }
		}, BaseFragmentActivity.class);
		// The overload without a Bundle still starts the named class.
		activity.startActivityClass(BaseActionBarActivity.class);
		assertEquals(BaseActionBarActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fragmentActivityAndFragmentLogTheirLifecycles() {
		ActivityController<BaseFragmentActivity> controller = Robolectric.buildActivity(BaseFragmentActivity.class).setup();
		final BaseFragmentActivity activity = controller.get();
		final BaseFragment fragment = new BaseFragment();
		// commitNow attaches the fragment synchronously, so its attach, create and view callbacks
		// run before the activity is paused.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
		controller.pause().stop();
		assertLifecycleLogged(BaseFragmentActivity.class.getName(), "onCreate", "onStart", "onResume", "onPause", "onStop");
		String tag = BaseFragment.class.getName();
		// The fragment constructor logs too, so its line must come before onAttach.
		assertLifecycleLogged(tag, "constructor BaseFragment", "onAttach", "onCreate", "onCreateView", "onStart", "onResume", "onPause", "onStop");
		assertStartsWithExtras(activity, new Runnable() {
			public void run() { fragment.startActivityClass(BaseActivity.class, extras()); }
		}, BaseActivity.class);
		// Destroying the activity is what makes the fragment log onDestroy and then onDetach.
		controller.destroy();
		assertLifecycleLogged(tag, "onDestroy", "onDetach");
	}
}
