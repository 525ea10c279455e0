/*
 * Shows status-bar notifications that can open an activity, and schedules or cancels one-shot and
 * repeating wake-up alarms that broadcast to a receiver. The alarm methods all build their
 * PendingIntent the same way, with request code 0 and the receiver class, so cancelAlarms finds
 * the PendingIntent that the setup methods registered.
 */
package de.sylarex.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

public class NotificationUtil {
  private static final String LOG_TAG = NotificationUtil.class.getName();
  
  /**
   * Reusing a notificationID replaces the notification already shown under that ID. Without a
   * targetActivity the notification has no click action but still auto-cancels.
   */
  public static final void showNotification(
      Context context,
      int iconResource,
      String title,
      String message,
      int notificationID,
      Class<? extends Activity> targetActivity)
  {
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(iconResource)
        .setContentTitle(title)
        .setContentText(message);

    if (null != targetActivity) {
      // target intent
      Intent targetIntent = new Intent(context, targetActivity);
      // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
      // stacking a new one.
      targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      // intent wrapper for notification
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      mBuilder.setContentIntent(contentIntent);
    }

    // remove notification on click
    mBuilder.setAutoCancel(true);

    // issue notification
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(notificationID, mBuilder.build());
  }
  
  public static final void showNotification(Context context, int iconResource, String title, String message) {
    // The current time cast to int gives each call its own ID, so these notifications do not
    // replace one another.
    showNotification(context, iconResource, title, message, (int) System.currentTimeMillis(), null); 
  }

  public static void setupAlarm(Context context, Class<? extends BroadcastReceiver> broadcastReceiver, Bundle data, Date alarmTime) {
    // -1 takes the one-shot branch of setupRepeatingAlarm.
    setupRepeatingAlarm(context, broadcastReceiver, data, alarmTime, -1);
  }

  public static void setupRepeatingAlarm(
      Context context,
      Class<? extends BroadcastReceiver> broadcastReceiver,
      Bundle data,
    Date alarmTime,
    long tickedInMillis)  
  {
    // configure alarm settings
    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent receiverIntent = new Intent(context, broadcastReceiver);
    
    // include any data in the intent
    receiverIntent.putExtras(data);
    
    // wrap the intent to a pending intent
    PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // set alarm manager to call receiver
    if (tickedInMillis < 1) {
      // A period below 1, such as 0 or -1, schedules a single alarm at alarmTime; RTC_WAKEUP wakes
      // the device at that wall-clock time.
      mgr.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), receiverPendingIntent);
    } else {
      mgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), tickedInMillis, receiverPendingIntent);
    }
  }

  public static void cancelAlarms(Context context, Class<? extends BroadcastReceiver> broadcastReceiver) {
    Intent intent = new Intent(context, broadcastReceiver);
    // Extras are not part of intent matching, so this finds the PendingIntent that the setup
    // methods made for the same receiver, whatever data they carried.
    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(sender);
  }
}
