package examples;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an URL from the Internet in a background thread.
 * For each downloaded block, it sends a message to the main
 * activity. The message contains the current number of downloaded kilobytes
 */
public class DownloaderThread extends Thread {

	// URL to be downloaded
	private String url = "";
	// reference to the main activity
	private DownloaderActivity activity;

	/**
	 * Constructor
	 * @param activity_ Main activity (to which we send messages)
	 * @param url_ URL to be downloaded
	 */
	public DownloaderThread(DownloaderActivity activity_, String url_) {
		// A null URL leaves the empty default, so run() always has a non-null string to pass to
		// new URL().
		if (url_ != null)
			url = url_;
		// The activity must not be null, because run() uses its handler before anything else.
		activity = activity_;
	}

	/*
	 * overrides the run() method in the Thread class
	 * This is the code that will be run in a background thread
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {

		// send a message to the main activity
		// the second argument is the message code (1004 = download started)

		Message msg;
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		File f = null;
		msg = Message.obtain(activity.activityHandler, 1004, 0, 0, url);
		// This start message is sent outside the try, so it goes out even for a rejected URL.
		// After it, each run ends with code 1001, code 1005, or no message when interrupted.
		activity.activityHandler.sendMessage(msg);
		try {

			// create a URL object
			URL remoteURL = new URL(url);
			// open a connection to the remote server
			URLConnection conn = remoteURL.openConnection();
			
			// disable any kind of caching
		    conn.setUseCaches(false);
			
			// get the length of the content (i.e. the file)
			int length = conn.getContentLength();

			// get the file name (the last token in the URL)
			String filename = "file.bin";
			int pos = remoteURL.toString().lastIndexOf('/');
			if (pos >= 0) {
				// The name is everything after the last slash, so a URL ending in '/' gives an
				// empty name.
				filename = remoteURL.toString().substring(pos + 1);
			}

			// check if we got no file name, i.e. the URL ends with a slash
			if (filename.equals("")) {
				filename = "file.bin";
			}

			// start downloading the file

			// send a message to the main activity
			// that initializes the progress bar (by sending it the total length to download)
			// We send the length in KB, since the length is a 32bit integer,
			// and the max length is 2^31 (2GB)
			msg = Message.obtain(activity.activityHandler, 1000, length/1024, 0, filename);
			// The length is sent in whole KB: 5,000,000 bytes gives 4882, and an unknown length of
			// -1 gives 0.
			activity.activityHandler.sendMessage(msg);

			// create an input stream for reading
			is = new BufferedInputStream(conn.getInputStream());

			// create a temporary file in the internal storage of the application
			f = File.createTempFile(filename, "tmp", activity.getFilesDir());
			
			// open a local FileOutputStream for writing in the newly created file
			FileOutputStream fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos, 4096);
			// we read in blocks of 4096 bytes
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			int total = 0;
			
			// The interrupt flag is checked before every read. A read result of -1 marks the end
			// of the stream and stops the loop.
			while (!isInterrupted() && (bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
				bos.write(buffer, 0, bytesRead);
				total += bytesRead;
				
				// calculate progress (in KB)
				int progress = total/1024;
				// send a message to the main activity with the progress
				msg = Message.obtain(activity.activityHandler, 1002, progress, 0);
				// One progress message is sent per read, and a read may return fewer than 4096
				// bytes.
				activity.activityHandler.sendMessage(msg);
			}
			// closing the streams
			bos.close();
			// bos was closed first, which flushes its last buffered bytes into the file.
			fos.close();
			is.close();
			
			// check if a user cancelled the thread
			if(isInterrupted()) {
				// if so, delete the file
				f.delete();
				// A cancelled download sends no finish or error message.
				return;
			}
			// otherwise send a message to the main activity
			// that says the downloading has finished
			msg = Message.obtain(activity.activityHandler, 1001);
			activity.activityHandler.sendMessage(msg);
			
		} catch (MalformedURLException e) {
			// if the download fails while creating the URL
			// the most common reason is a malformed URL name
			// so we show an appropriate error message
			msg = Message.obtain(activity.activityHandler, 1005, 0, 0, "Bad URL!!!");
			activity.activityHandler.sendMessage(msg);
		} catch (FileNotFoundException fe) {
			// if the URL specifies a non existing file on the server
			// we send an appropriate error message
			if (f != null)
				f.delete();
			msg = Message.obtain(activity.activityHandler, 1005, 0, 0, "File not found !!!");
			activity.activityHandler.sendMessage(msg);
		} catch (Exception e) {
			// if an unknown error occures, we send a general error message
			msg = Message.obtain(activity.activityHandler, 1005, 0, 0, "Error downloading !!!");
			// This covers any failure the two catches above do not handle, such as a dropped
			// connection or a full disk in the loop; the partial file is deleted.
			if (f != null)
				f.delete();
			activity.activityHandler.sendMessage(msg);
		} finally {
			// An error skips the closes above, so the streams are closed here as well.
			try {
				if (is != null)
					is.close();
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}
	}

}
