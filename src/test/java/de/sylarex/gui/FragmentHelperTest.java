/*
 * Runs one scenario twice, against FragmentHelperSupport with support fragments and
 * FragmentHelperNative with platform fragments: open a first fragment without back stack, replace
 * it with a tagged second one on the back stack, add and remove a nested child inside the second,
 * then clear the back stack. Fragment commits are queued, so the test applies them with
 * executePendingTransactions before each check of the container.
 */
package de.sylarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import de.sylarex.widget.BaseFragment;
import de.sylarex.widget.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelperTest {

	/**
	 * Id set on the FrameLayout each test uses as its content view, so the helpers have a
	 * container to put fragments in.
	 */
	private static final int CONTAINER = 0x7f0a0001;

	@Test
	public void supportFragmentsReplaceStackAndNest() {
		// A started BaseFragmentActivity provides the support fragment manager.
		BaseFragmentActivity activity = Robolectric.setupActivity(BaseFragmentActivity.class);
		FrameLayout container = new FrameLayout(activity);
		container.setId(CONTAINER);
		activity.setContentView(container);
		android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();

		BaseFragment first = new BaseFragment(), second = new BaseFragment();
		// Only the second open adds a back-stack entry, so clearing later returns to first.
		FragmentHelperSupport.openFragment(manager, first, CONTAINER, false);
		FragmentHelperSupport.openFragment(manager, second, CONTAINER, true, "second");
		manager.executePendingTransactions();
		assertSame(second, manager.findFragmentById(CONTAINER));
		assertSame(second, manager.findFragmentByTag("second"));
		// One entry was pushed without a name, so the expected text pairs null with a count of 1;
		// after clearing it is null with 0.
		assertEquals("null (1)", FragmentHelperSupport.getLastBackStackEntryName(manager));

		FragmentHelperSupport.addNestedFragment(second, new BaseFragment(), "inner", 0);
		// No pending transactions are run between adding and checking, so the nested add must be
		// visible at once; the same holds for the removal below.
		assertTrue(FragmentHelperSupport.hasNestedFragment(second, "inner"));
		FragmentHelperSupport.removeNestedFragment(second, "inner");
		assertFalse(FragmentHelperSupport.hasNestedFragment(second, "inner"));

		// Clearing pops the entry that replaced first with second, so first is back in the
		// container.
		FragmentHelperSupport.clearBackStack(manager);
		manager.executePendingTransactions();
		assertEquals("null (0)", FragmentHelperSupport.getLastBackStackEntryName(manager));
		assertSame(first, manager.findFragmentById(CONTAINER));
	}

	/**
	 * Public and static so the framework can recreate it by reflection through its no-argument
	 * constructor.
	 */
	public static class NativeFragment extends android.app.Fragment {
	}

	@Test
	@SuppressWarnings("deprecation")
	public void nativeFragmentsReplaceStackAndNest() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout container = new FrameLayout(activity);
		container.setId(CONTAINER);
		activity.setContentView(container);
		android.app.FragmentManager manager = activity.getFragmentManager();

		NativeFragment first = new NativeFragment(), second = new NativeFragment();
		FragmentHelperNative.openFragment(manager, first, CONTAINER, false);
		FragmentHelperNative.openFragment(manager, second, CONTAINER, true, "second");
		manager.executePendingTransactions();
		assertSame(second, manager.findFragmentByTag("second"));
		assertEquals("null (1)", FragmentHelperNative.getLastBackStackEntryName(manager));

		FragmentHelperNative.addNestedFragment(second, new NativeFragment(), "inner", 0);
		assertTrue(FragmentHelperNative.hasNestedFragment(second, "inner"));
		FragmentHelperNative.removeNestedFragment(second, "inner");
		assertFalse(FragmentHelperNative.hasNestedFragment(second, "inner"));

		FragmentHelperNative.clearBackStack(manager);
		manager.executePendingTransactions();
		// The looper is idled here as well, so work the platform manager posted while popping has
		// run before the container is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, manager.findFragmentById(CONTAINER));
	}
}
