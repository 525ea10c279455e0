/*
 * A single screen builds its layout in code: a URL field, and a button whose click starts a new
 * DownloaderThread for the typed text. Progress reaches the screen as numbered messages to
 * activityHandler, which runs on the main looper and drives one progress dialog. Message 1004 has
 * to arrive first, since only it creates the dialog that the other cases update and dismiss.
 * Cancelling that dialog interrupts the thread started most recently.
 */
package examples;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.sylarex.gui.DialogHelper;
import de.sylarex.widget.BaseActivity;

/**
 * The example's screen: a URL typed in is downloaded by a DownloaderThread into the app's files,
 * with a progress dialog, and a message tells how it ended.
 */
public class DownloaderActivity extends BaseActivity {

	private EditText urlText;
	/**
	 * Replaced on every click, so the cancel listener interrupts whichever thread was started
	 * last.
	 */
	private DownloaderThread downloaderThread;
	/**
	 * Set only by message 1004; each later message works on the dialog it left here.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Receives DownloaderThread's messages on the main thread.
	 */
	public Handler activityHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1004: // download started
				progressDialog = DialogHelper.showPredeterminateProgressDialog(DownloaderActivity.this, "Connecting...", "Download", true);
				// cancelling the dialog stops the thread, which then deletes its file
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloaderThread.interrupt();
					}
				});
				break;
			case 1000: // total length in KB and file name
				// The maximum and the progress of message 1002 are both in KB, so the bar is full
				// once the whole length has arrived.
				progressDialog.setMax(msg.arg1);
				progressDialog.setMessage("Downloading " + msg.obj);
				break;
			case 1002: // KB downloaded so far
				progressDialog.setProgress(msg.arg1);
				break;
			case 1001: // finished
				// The progress dialog is dismissed before the result dialog is shown, so only the
				// result stays on screen.
				progressDialog.dismiss();
				MessageDialog.showInfoDialog(DownloaderActivity.this, "Info", "Download finished");
				break;
			case 1005: // error text in obj
				progressDialog.dismiss();
				// obj is cast to String, so the sender of 1005 must put text there.
				MessageDialog.showInfoDialog(DownloaderActivity.this, "Error", (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		urlText = new EditText(this);
		urlText.setHint("URL");
		layout.addView(urlText);
		Button downloadButton = new Button(this);
		downloadButton.setText("Download");
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read when the button is clicked, not when the screen is built.
				downloaderThread = new DownloaderThread(DownloaderActivity.this, urlText.getText().toString());
				downloaderThread.start();
			}
		});
		layout.addView(downloadButton);
		setContentView(layout);
	}
}
