package examples;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Class for showing different kinds of information to the user
 */

public class MessageDialog {
	
	/**
	 * Shows a dialog displaying a message and two buttons
	 * @param title -Тhe title of the dialog
	 * @param message -The message of the dialog
	 * @param context -the context
	 */	 
	public static void showDialog(String title, String message, Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		// Both buttons only dismiss the dialog, so the caller never learns which one was pressed.
		ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();							  
			}
		});
		ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();							  
			}
		});
		// The context must be one that can show a window, such as an Activity.
		ad.create().show();
	}

	/**
	 * Shows a dialog displaying a message and a single OK button
	 */
	public static void showInfoDialog(Context context, String title, String message) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		// The listener does nothing, but the dialog still closes when OK is pressed.
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			};
		});
		ad.show();
	}
}
