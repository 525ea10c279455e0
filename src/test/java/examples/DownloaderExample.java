/*
 * Reuses DownloaderActivityTest.download for one download from a real URL. It prints the end
 * message and every file left in the activity's files dir with its size. Without the url property
 * the empty string is typed, which ends in the Bad URL message.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example's start: Robolectric hosts DownloaderActivity, the URL given as -Durl=... is typed
 * in and downloaded. Run: mvn -B test -Dtest=DownloaderExample -Durl=http://127.0.0.1:8000/somefile
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderExample {

	@Test
	public void run() throws Exception {
		DownloaderActivity activity = Robolectric.setupActivity(DownloaderActivity.class);
		AlertDialog message = DownloaderActivityTest.download(activity, System.getProperty("url", ""));
		System.out.println("Message: " + shadowOf(message).getMessage());
		for (File file : activity.getFilesDir().listFiles())
			System.out.println("Saved: " + file + " (" + file.length() + " bytes)");
	}
}
