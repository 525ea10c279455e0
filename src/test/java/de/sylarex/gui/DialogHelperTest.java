/*
 * Robolectric tests for DialogHelper's info and progress dialogs: each call under test shows a
 * dialog on a started activity, and the shadows read back its texts, buttons, cancel flag and
 * showing state. The main looper runs only when the test drives it, so button clicks and delayed
 * shows take effect only once the test idles the looper or moves its clock.
 */
package de.sylarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own started activity
	 * to show dialogs in.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Returns the alert dialog shown last, so each check must come right after the show call it
	 * belongs to.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void infoDialogsShowTheirTextsAndButtons() {
		final List<Integer> clicks = new ArrayList<Integer>();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { clicks.add(which); }
		};
		DialogHelper.showInfoDialog(activity, "Title", "Message", "Yes", "No", listener);
		AlertDialog dialog = latest();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The info dialog is not cancelable, so only its buttons can close it.
		assertFalse(shadowOf(dialog).isCancelable());
		// Both buttons report to the same listener; AlertDialog posts the click, so the list fills
		// only after the looper is idled below, and its first entry must be the negative button
		// clicked first.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, clicks.size());
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));

		// The resource-id overload with a single button text leaves the negative button hidden, as
		// the GONE check below shows.
		DialogHelper.showInfoDialog(activity, android.R.string.dialog_alert_title, android.R.string.unknownName, android.R.string.ok, listener);
		dialog = latest();
		assertEquals(activity.getString(android.R.string.unknownName), shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// A fourth resource id gives the negative button the cancel text.
		DialogHelper.showInfoDialog(activity, android.R.string.dialog_alert_title, android.R.string.unknownName, android.R.string.ok, android.R.string.cancel, listener);
		assertEquals(activity.getString(android.R.string.cancel), latest().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		DialogHelper.showInfoDialog(activity, "T", "M", "OK", listener);
		assertEquals("OK", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// The Default variant takes no listener; clicking its positive button must still close the
		// dialog once the looper has run.
		DialogHelper.showInfoDialogDefault(activity, android.R.string.dialog_alert_title, android.R.string.unknownName, android.R.string.ok);
		dialog = latest();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogsShowAtOnceOrAfterTheirDelay() {
		// Both are shown at once: the spinner is indeterminate, while the bar below is determinate
		// with a maximum of 100 and, given false as its last argument, is not cancelable even with
		// a null title.
		ProgressDialog spinner = DialogHelper.showIndeterminateProgressDialog(activity, "Wait", "Title", true);
		assertTrue(spinner.isShowing());
		assertTrue(spinner.isIndeterminate());
		ProgressDialog bar = DialogHelper.showPredeterminateProgressDialog(activity, "Load", null, false);
		assertTrue(bar.isShowing());
		assertFalse(bar.isIndeterminate());
		assertEquals(100, bar.getMax());
		assertFalse(shadowOf(bar).isCancelable());

		// A delay of 500 ms keeps the dialog hidden through 499 ms of looper time, and the
		// remaining 1 ms shows it, so the show falls due exactly at the delay.
		ProgressDialog delayed = DialogHelper.showProgressDialog(activity, 500, "Later", null, true, true);
		assertFalse(delayed.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertFalse(delayed.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(delayed.isShowing());

		// Dismissing before the delay runs out means the dialog is never shown, not even briefly,
		// as the list of shown dialogs proves.
		ProgressDialog dismissed = DialogHelper.showProgressDialog(activity, 500, "Never", null, true, true);
		dismissed.dismiss();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dismissed.isShowing());
		assertFalse(ShadowDialog.getShownDialogs().contains(dismissed));

		// Finishing the activity inside the 200 ms delay keeps the dialog from showing when the
		// delay runs out by 300 ms.
		ProgressDialog finishing = DialogHelper.showProgressDialog(activity, 200, "m", "t", true, true);
		activity.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(finishing.isShowing());
	}
}
