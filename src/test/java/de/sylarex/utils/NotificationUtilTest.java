/*
 * Checks NotificationUtil through Robolectric's shadow notification and alarm managers. The
 * notification test checks the posted texts, flags and content intent. The alarm test checks that
 * each PendingIntent targets a broadcast receiver and carries the given extras. That test depends
 * on its order: set an alarm, replace it with a repeating one, then cancel by receiver class.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.sylarex.widget.BaseActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A receiver that does nothing; only its class name is needed as the alarm target.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Test
	public void notificationOpensItsTargetAndCancelsOnClick() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts under id 5 so that the shadow manager can look the notification up by that id.
		NotificationUtil.showNotification(context, android.R.drawable.ic_dialog_info, "Title", "Text", 5, BaseActivity.class);
		Notification notification = shadowOf(nm).getNotification(5);
		assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BaseActivity.class.getName(), target.getComponent().getClassName());
		// These flags bring an existing instance of the target activity to the top instead of
		// stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, target.getFlags());

		// The overload without an id adds a second notification instead of replacing id 5.
		NotificationUtil.showNotification(context, android.R.drawable.ic_dialog_info, "Other", "Text");
		assertEquals(2, shadowOf(nm).size());
	}

	@Test
	public void alarmsAreSetRepeatedAndCancelled() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Bundle data = new Bundle();
		data.putString("k", "v");
		// One minute ahead, so the alarm lies in the future.
		Date at = new Date(System.currentTimeMillis() + 60000);

		NotificationUtil.setupAlarm(context, Receiver.class, data, at);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(at.getTime(), alarm.getTriggerAtMs());
		// An interval of 0 marks a one-shot alarm.
		assertEquals(0, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Receiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("v", intent.getStringExtra("k"));

		NotificationUtil.setupRepeatingAlarm(context, Receiver.class, data, at, 1000);
		// Still a single alarm: the repeating alarm for the same receiver replaced the one-shot
		// alarm instead of adding a second.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(1000, shadowOf(am).getNextScheduledAlarm().getIntervalMs());

		// Cancelling needs only the receiver class, not the data or the time.
		NotificationUtil.cancelAlarms(context, Receiver.class);
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
