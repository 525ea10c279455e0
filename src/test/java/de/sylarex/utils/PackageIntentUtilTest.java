/*
 * Verifies the intents PackageIntentUtil builds and starts, read back from Robolectric's record of
 * started activities. Direct intents are checked as started, while chooser intents are first
 * unwrapped with inner. The client checks depend on which resolve entries the shadow package
 * manager holds. A small content provider answers the media path lookup.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageIntentUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Takes the next started activity off Robolectric's record, so each call returns a different
	 * intent in start order.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Asserts that the intent is a chooser and returns the intent it wraps.
	 */
	private static Intent inner(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Gives the shadow package manager an activity that resolves this exact intent.
	 */
	private void addActivityFor(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "client";
		info.activityInfo.name = "client.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void clientChecksFollowTheInstalledActivities() {
		// With no resolve entries, neither kind of client is found.
		assertFalse(PackageIntentUtil.isMailClientPresent(app));
		assertFalse(PackageIntentUtil.isCalendarClientPresent(app));
		// The mail check is satisfied by ACTION_SEND with text/html, and the calendar check by
		// ACTION_EDIT with the event item type.
		addActivityFor(new Intent(Intent.ACTION_SEND).setType("text/html"));
		addActivityFor(new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"));
		assertTrue(PackageIntentUtil.isMailClientPresent(app));
		assertTrue(PackageIntentUtil.isCalendarClientPresent(app));
	}

	@Test
	public void directIntentsCarryTheirDataAndFlags() {
		PackageIntentUtil.openUrlIntent(app, "http://127.0.0.1/x");
		Intent url = next();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://127.0.0.1/x", url.getDataString());

		// Surrounding spaces are trimmed, and a null number becomes empty, giving "tel:".
		PackageIntentUtil.openPhonenumberIntent(app, " 123 ");
		assertEquals("tel:123", next().getDataString());
		PackageIntentUtil.openPhonenumberIntent(app, null);
		assertEquals("tel:", next().getDataString());
		PackageIntentUtil.openMailtoIntent(app, "a@b.c");
		Intent mail = next();
		assertEquals("mailto:a@b.c", mail.getDataString());
		// The mail intent carries exactly FLAG_ACTIVITY_NEW_TASK, which starting an activity from
		// an application context requires.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, mail.getFlags());
		PackageIntentUtil.openSmsIntent(app, " 5 ", "hi");
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));

		// The boolean chooses the chooser: false starts the intent directly, while true (the audio
		// call below) wraps it, so inner is needed there.
		PackageIntentUtil.openVideoIntent(app, false, "t", "file:///v.mp4");
		Intent video = next();
		assertEquals("video/*", video.getType());
		assertEquals("file:///v.mp4", video.getDataString());
		PackageIntentUtil.openAudioIntent(app, true, "Play", "file:///a.mp3");
		assertEquals("audio/*", inner(next()).getType());

		Calendar begin = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR, 1);
		// Begin and end are an hour apart; the end time, title and attendee email become extras on
		// an ACTION_INSERT for the events URI.
		PackageIntentUtil.openCalendarAddEventIntent(app, begin, end, "Room", "Meeting", "Notes", "a@b.c");
		Intent event = next();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
		assertEquals(end.getTimeInMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Meeting", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("a@b.c", event.getStringExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void choosersWrapTheirIntents() {
		// The fourth argument is appended to the URI unchanged.
		PackageIntentUtil.openGeneralUriChooser(app, "Open", "http://127.0.0.1/p", "?q=1");
		assertEquals("http://127.0.0.1/p?q=1", inner(next()).getDataString());
		PackageIntentUtil.openGeneralUriChooser(app, "Open", "http://127.0.0.1/p");
		assertEquals("http://127.0.0.1/p", inner(next()).getDataString());

		PackageIntentUtil.openEmailChooserIntent(app, "Mail", "a@b.c", "Subject", "Body", "cc@b.c");
		Intent mail = inner(next());
		assertEquals("message/rfc822", mail.getType());
		// Recipient and CC are each sent as a one-element string array, with the type
		// message/rfc822.
		assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "cc@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_CC));

		PackageIntentUtil.openSmsChooserIntent(app, "Sms", "7", "text");
		assertEquals("smsto:7", inner(next()).getDataString());
		PackageIntentUtil.openPhoneNumberChooserIntent(app, "Call", "8");
		assertEquals("tel:8", inner(next()).getDataString());
	}

	/**
	 * Answers any query with one row holding a fixed path, except URIs ending in "gone", which get
	 * an empty cursor. The cursor uses the caller's projection, so the column name matches
	 * whatever the utility asks for.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!uri.getPath().endsWith("gone")) cursor.addRow(new Object[] { "/sdcard/pic.jpg" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void pickerCropAndMediaPath() {
		// Registers the provider under the authority test.media used by the URIs below.
		Robolectric.setupContentProvider(Media.class, "test.media");
		assertEquals("/sdcard/pic.jpg", PackageIntentUtil.getRealPathFromMediaStoreUri(app, Uri.parse("content://test.media/images/1")));
		// An empty cursor makes the lookup return null.
		assertNull(PackageIntentUtil.getRealPathFromMediaStoreUri(app, Uri.parse("content://test.media/images/gone")));

		Activity activity = Robolectric.setupActivity(Activity.class);
		// Request code 3 must appear on the recorded start-for-result.
		PackageIntentUtil.openPhotoPickerIntent(activity, 3);
		org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, picker.requestCode);
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		// String paths become file URIs; the output size and the 2:1 aspect become extras, and
		// false sets return-data to false.
		PackageIntentUtil.openCropImageIntent(activity, 4, false, "/a.jpg", "/b.jpg", 100, 50, 2, 1);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.parse("file:///a.jpg"), crop.getData());
		assertEquals(Uri.parse("file:///b.jpg"), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(2, crop.getIntExtra("aspectX", 0));
		assertFalse(crop.getBooleanExtra("return-data", true));
		// The overload taking a Uri, with a null output path, leaves EXTRA_OUTPUT unset.
		PackageIntentUtil.openCropImageIntent(activity, 4, true, Uri.parse("file:///a.jpg"), null, 100, 50, 2, 1);
		assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra(MediaStore.EXTRA_OUTPUT));
	}
}
