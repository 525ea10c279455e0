/*
 * Launches other apps through Android intents: viewing URLs, dialing, mail, SMS, media playback,
 * calendar event insertion, gallery picking and image cropping. It also offers two checks for
 * whether any activity can handle a mail or calendar intent. Each launcher builds one Intent and
 * hands it to Context.startActivity, either directly or wrapped in a system chooser with the
 * caller's title. The picker and crop methods use Activity.startActivityForResult instead, so the
 * result returns to that activity's onActivityResult with the given request code. Most launchers
 * set FLAG_ACTIVITY_NEW_TASK, and one query helper reads a file path for a MediaStore content Uri.
 */
package de.sylarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class PackageIntentUtil {

    private final static String className = PackageIntentUtil.class.getName();

    // ----------------------------------------------------------------------------------------------

    public static boolean isMailClientPresent(Context context) {
        boolean result = false;

        // Any activity that accepts ACTION_SEND with text/html counts, so a sharing or messaging
        // app makes this true as well as a mail client.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(emailIntent, 0);

        if (appList.size() > 0) {
            result = true;
        }

        return result;
    }

    public static boolean isCalendarClientPresent(Context context) {
        boolean result = false;

        Intent calendarIntent = new Intent(android.content.Intent.ACTION_EDIT);
        calendarIntent.setType("vnd.android.cursor.item/event");

        PackageManager pm = context.getPackageManager();
        // The result is true when at least one activity matches ACTION_EDIT on the single-event
        // item type.
        List<ResolveInfo> appList = pm.queryIntentActivities(calendarIntent, 0);

        if (appList.size() > 0) {
            result = true;
        }

        return result;
    }

    // ----------------------------------------------------------------------------------------------

    public static void openUrlIntent(Context context, String uriStr) {
        // Unlike the other launchers, this sets no FLAG_ACTIVITY_NEW_TASK. If no app handles the
        // Uri, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);
    }

    public static void openPhonenumberIntent(Context context, String phoneNumber) {
        // A null number becomes an empty string and other numbers are trimmed, so " 0123 " gives
        // tel:0123 and null gives a bare tel:.
        String phone = "";
        if (phoneNumber != null) {
            phone = phoneNumber.trim();
        }

        Intent dialIntent = new Intent(Intent.ACTION_VIEW);
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialIntent.setData(Uri.parse("tel:"+phone));
        context.startActivity(dialIntent);
    }

    public static void openMailtoIntent(Context context, String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the phone methods, the address is used exactly as given, without trimming.
        emailIntent.setData(Uri.parse("mailto:"+emailAddress));
        context.startActivity(emailIntent);
    }

    public static void openSmsIntent(Context context, String phoneNumber, String message) {
        String phone = "";
        if (phoneNumber != null) {
            phone = phoneNumber.trim();
        }

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // smsto: carries the trimmed number, and the "sms_body" extra pre-fills the message text
        // for apps that handle ACTION_SENDTO on that scheme.
        smsIntent.setData(Uri.parse("smsto:"+phone));
        smsIntent.putExtra("sms_body", message);
        context.startActivity(smsIntent);
    }

    // ----------------------------------------------------------------------------------------------

    public static void openGeneralUriChooser(Context context, String title, String uriStr) {
        // Delegates with empty params, so uriStr is parsed unchanged.
        openGeneralUriChooser(context, title, uriStr, "");
    }

    public static void openGeneralUriChooser(Context context, String title, String uriStr, String params) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // params is appended with no separator, so it must carry its own "?" or "&"; for example,
        // "geo:0,0" plus "?q=park" gives "geo:0,0?q=park".
        intent.setData(Uri.parse(uriStr+params));
        // The chooser lists the apps that match the Uri and makes the user pick one each time,
        // with title as its heading.
        Intent chooserIntent = Intent.createChooser(intent, title);
        if (chooserIntent != null) {
            context.startActivity(chooserIntent);
        }
    }

    public static void openEmailChooserIntent(Context context, String title, String emailAddress, String subject, String message, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // message/rfc822 narrows the choice to email apps. EXTRA_EMAIL and EXTRA_CC take String arrays.
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{emailAddress});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT   , message);
        // cc is wrapped like the address, so only one CC recipient can be passed.
        intent.putExtra(android.content.Intent.EXTRA_CC     , new String[]{cc});
        Intent chooser = Intent.createChooser(intent, title);
        if (chooser != null) {
            context.startActivity(chooser);
        }
    }

    public static void openSmsChooserIntent(Context context, String title, String phoneNumber, String message) {
        String phone = "";
        if (phoneNumber != null) {
            phone = phoneNumber.trim();
        }

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.setData(Uri.parse("smsto:"+phone));
        smsIntent.putExtra("sms_body", message);
        // This is the same intent as openSmsIntent, but wrapped in a chooser so the user picks the
        // messaging app.
        Intent chooser = Intent.createChooser(smsIntent, title);
        if (chooser != null) {
            context.startActivity(chooser);
        }
    }

    public static void openPhoneNumberChooserIntent(Context context, String title, String phoneNumber) {
        String phone = "";
        if (phoneNumber != null) {
            phone = phoneNumber.trim();
        }

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This is the same dial intent as openPhonenumberIntent, shown through a chooser.
        intent.setData(Uri.parse("tel:"+phone));
        Intent chooser = Intent.createChooser(intent, title);
        if (chooser != null) {
            context.startActivity(chooser);
        }
    }

    // ----------------------------------------------------------------------------------------------

    public final static void openVideoIntent(Context context, boolean hasChooser, String title, String fileUriStr) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(Uri.parse(fileUriStr), "video/*");
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When hasChooser is false the intent starts directly, leaving the choice of app to the
        // system. When it is true the chooser with title is always shown.
        if (hasChooser) {
            Intent chooserIntent = Intent.createChooser(videoIntent, title);
            if (chooserIntent != null) {
                context.startActivity(chooserIntent);
            }
        } else {
            context.startActivity(videoIntent);
        }
    }

    public final static void openAudioIntent(Context context, boolean hasChooser, String title, String fileUriStr) {
        Intent audioIntent = new Intent(Intent.ACTION_VIEW);
        audioIntent.setDataAndType(Uri.parse(fileUriStr), "audio/*");
        audioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (hasChooser) {
            Intent chooserIntent = Intent.createChooser(audioIntent, title);
            if (chooserIntent != null) {
                context.startActivity(chooserIntent);
            }
        } else {
            context.startActivity(audioIntent);
        }
    }

    // ----------------------------------------------------------------------------------------------

    @SuppressWarnings("deprecation")
    public static void openCalendarAddEventIntent(Context context, Calendar beginDate, Calendar endDate, String location, String title, String description, String email) {
        // Begin and end are passed as epoch milliseconds taken from the Calendar objects. The
        // calendar reads its invitees from EXTRA_EMAIL as one comma-separated String.
        Intent eventIntent = new Intent(Intent.ACTION_INSERT)
                                    .setData(Events.CONTENT_URI)
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME     , beginDate.getTimeInMillis())
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME       , endDate.getTimeInMillis())
                                    .putExtra(Events.TITLE                                , title)
                                    .putExtra(Events.DESCRIPTION                          , description)
                                    .putExtra(Events.EVENT_LOCATION                       , location)
                                    .putExtra(android.content.Intent.EXTRA_EMAIL      , email);
        // The flag allows starting from a non-Activity context, as in the other launchers.
        eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(eventIntent);
    }

    // ----------------------------------------------------------------------------------------------

    public final static String getRealPathFromMediaStoreUri(Context context, Uri contentUri) {
        String realPath = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. If the provider has no such column,
            // getColumnIndexOrThrow throws IllegalArgumentException, and the finally block still
            // closes the cursor.
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            // No cursor or no row gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                realPath = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return realPath;
    }

    // ----------------------------------------------------------------------------------------------

    public static void openPhotoPickerIntent(Activity activity, int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*"); // PHOTO GALLERY
        activity.startActivityForResult(photoPickerIntent, requestCode);
    }

    public static void openCropImageIntent(Activity activity, int requestCode, boolean returnAsBitmapData, String uriStrFrom, String uriStrTo, int outputX, int outputY, int aspectX, int aspectY) {
        // Both strings are file-system paths, turned into file: Uris through File rather than
        // parsed as Uri strings.
        openCropImageIntent(activity, requestCode, returnAsBitmapData, Uri.fromFile(new File(uriStrFrom)), Uri.fromFile(new File(uriStrTo)), outputX, outputY, aspectX, aspectY);
    }

    public static void openCropImageIntent(Activity activity, int requestCode, boolean returnAsBitmapData, Uri uriFrom, Uri uriTo, int outputX, int outputY, int aspectX, int aspectY) {
        // This is a named action rather than an Intent constant; if no installed activity handles
        // it, startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriFrom, "image/*");
        intent.putExtra("crop", "true");
        // aspectX:aspectY sets the ratio of the crop frame and outputX by outputY the pixel size
        // of the result; for example, 1, 1, 256, 256 asks for a square 256-pixel image.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", returnAsBitmapData);

        // When returnAsBitmapData is true, the cropped bitmap comes back in the extras of the
        // result Intent and uriTo is ignored. Otherwise EXTRA_OUTPUT names uriTo as the place to
        // write it.
        if (!returnAsBitmapData) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTo);
        }

        activity.startActivityForResult(intent, requestCode);
    }

}
