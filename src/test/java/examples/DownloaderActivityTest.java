/*
 * Robolectric tests that drive DownloaderActivity through its form, whose URL EditText and
 * Download Button are the first two children of the content view's first child. LocalServer serves
 * fixed bytes or runs a custom handler. download() types the URL, clicks the button and takes the
 * first alert dialog that is not the ProgressDialog as the end message. The tests check that
 * message, the ProgressDialog's max and progress, and that the files dir holds exactly the saved
 * file, or nothing after a bad URL, a dropped connection or a cancel.
 */
package examples;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.sylarex.LocalServer;
import de.sylarex.Wait;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

	/** Types the URL, presses Download and runs the main looper until the end message shows. */
	static AlertDialog download(DownloaderActivity activity, String url) {
		// The views are found by position, so reordering the activity's layout breaks these
		// lookups.
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup form = (ViewGroup) layout.getChildAt(0);
		((EditText) form.getChildAt(0)).setText(url);
		((Button) form.getChildAt(1)).performClick();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded here; otherwise the wait
		// would end as soon as progress began.
		Wait.until(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void downloadsAFileWithProgress() throws Exception {
		// Seed 1 gives the same 300 * 1024 bytes every run. At 1024 bytes per unit this makes 300
		// both the progress max and the final progress.
		byte[] body = new byte[300 * 1024];
		new Random(1).nextBytes(body);
		try (LocalServer server = new LocalServer().serve("/data.bin", 200, body)) {
			DownloaderActivity activity = Robolectric.setupActivity(DownloaderActivity.class);
			AlertDialog message = download(activity, server.url("/data.bin"));

			assertEquals("Download finished", shadowOf(message).getMessage().toString());
			ProgressDialog progress = null;
			// The last ProgressDialog among the shown dialogs is the one whose values are checked.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
			assertEquals(300, progress.getMax());
			assertEquals(300, progress.getProgress());
			assertTrue(!progress.isShowing());
			File[] files = activity.getFilesDir().listFiles();
			assertEquals(1, files.length);
			// Only the prefix is checked, which leaves room for anything the activity adds after
			// data.bin in the saved name.
			assertTrue(files[0].getName().startsWith("data.bin"));
			assertArrayEquals(body, Files.readAllBytes(files[0].toPath()));
		}
	}

	@Test
	public void anEmptyUrlEndsInBadUrl() throws Exception {
		DownloaderActivity activity = Robolectric.setupActivity(DownloaderActivity.class);
		AlertDialog message = download(activity, "");
		assertEquals("Bad URL!!!", shadowOf(message).getMessage().toString());
		assertEquals(0, activity.getFilesDir().listFiles().length);
	}

	@Test
	public void aDroppedConnectionEndsInAnErrorAndLeavesNoFile() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// A length of 0 makes HttpServer send a chunked body with no size. After 100 KiB the
			// handler throws, so the stream ends without its closing chunk.
			server.handle("/cut.bin", exchange -> {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(new byte[100 * 1024]);
				exchange.getResponseBody().flush();
				throw new IOException("dropped");
			});
			DownloaderActivity activity = Robolectric.setupActivity(DownloaderActivity.class);
			AlertDialog message = download(activity, server.url("/cut.bin"));
			assertEquals("Error downloading !!!", shadowOf(message).getMessage().toString());
			assertEquals(0, activity.getFilesDir().listFiles().length);
		}
	}

	@Test
	public void cancellingTheProgressDialogStopsAndDeletesTheDownload() throws Exception {
		// The latch holds back the second half of the body until the test has cancelled, so the
		// download is still running when cancel happens.
		final CountDownLatch release = new CountDownLatch(1);
		try (LocalServer server = new LocalServer()) {
			server.handle("/big.bin", exchange -> {
				// The declared length of 200 KiB yields a progress max of 200, while only 100 KiB
				// arrive before the handler blocks.
				exchange.sendResponseHeaders(200, 200 * 1024);
				OutputStream out = exchange.getResponseBody();
				out.write(new byte[100 * 1024]);
				out.flush();
				try {
					release.await(10, TimeUnit.SECONDS);
					out.write(new byte[100 * 1024]);
					out.close();
				} catch (Exception e) {
				}
				exchange.close();
			});
			DownloaderActivity activity = Robolectric.setupActivity(DownloaderActivity.class);
			ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) form.getChildAt(0)).setText(server.url("/big.bin"));
			((Button) form.getChildAt(1)).performClick();
			Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
					&& ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getProgress() > 0);
			ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(200, progress.getMax());
			progress.cancel();
			// The cancel listener that stops the download runs at the main looper's next turn.
			shadowOf(Looper.getMainLooper()).idle();
			// Releasing the handler lets the stream finish; the test then waits for the partly
			// written file to be removed.
			release.countDown();
			Wait.until(() -> activity.getFilesDir().listFiles().length == 0);
			// The latest alert dialog is still the progress dialog, so no end message was shown
			// after the cancel.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() == progress);
		} finally {
			// Counting down again in finally frees the handler thread even when an assertion
			// failed, so it is not left waiting up to 10 seconds.
			release.countDown();
		}
	}
}
