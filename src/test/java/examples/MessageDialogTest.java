/*
 * Robolectric test of MessageDialog's two helpers: showDialog shows the given title and message
 * with a YES positive button, and showInfoDialog shows its message with an OK button. Each dialog
 * is closed by clicking a button. Both are read back through
 * ShadowAlertDialog.getLatestAlertDialog, so each check must come right after its show call.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	@Test
	public void dialogsShowTheirTextsAndCloseOnAnyButton() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MessageDialog.showDialog("Question", "Go on?", activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Question", shadowOf(dialog).getTitle().toString());
		assertEquals("Go on?", shadowOf(dialog).getMessage().toString());
		assertEquals("YES", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Clicking the negative button rather than YES shows that a button other than the positive
		// one also closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper is idled so that work queued by the click runs before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		MessageDialog.showInfoDialog(activity, "Info", "Done");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Done", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
