package de.sylarex.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Grafischer Helfer mit vereinfachten Funktionen fuer den Umgang mit Dialogen
 */
public class DialogHelper
{
  private static final String logTag = DialogHelper.class.getName();
  
  /**
   * Erstellt einen einfachen Infodialog 
   * 
   * @param context Kontext des aufrufenden Fragments oder Aktivitaet
   * @param title Titel des Dialogs als Parameter
   * @param message Nachricht im Dialog
   * @param posBu der positve Button beschriftet mit diesem Text
   * @param listener der Eventhandler fuer den positiven Button bei Click-Events des Benutzers
   */
  public final static void showInfoDialog(Context context, int title, int message, int posBu, DialogInterface.OnClickListener listener) 
  {
		// Resource ids are resolved to strings here. A null negative label means only the positive
		// button is shown.
		showAlertDialog(context, context.getString(title), context.getString(message), context.getString(posBu), null, listener);
	}

  /**
   * Erstellt einen einfachen Infodialog 
   * 
   * @param context Kontext des aufrufenden Fragments oder Aktivitaet
   * @param title Titel des Dialogs
   * @param message Nachricht im Dialog
   * @param posBu der positive Button beschriftet mit diesem Text
   * @param listener der Eventhandler fuer den positiven Button bei Click-Events des Benutzers
   */
  public final static void showInfoDialog(Context context, String title, String message, String posBu, DialogInterface.OnClickListener listener) 
  {
		showAlertDialog(context, title, message, posBu, null, listener);
	}

  /**
   * Erstellt einen einfachen Infodialog, an dem der Benutzer selbst eine Auswahl anklicken muss zum Abbrechen
   * 
   * @param context Kontext des aufrufenden Fragments oder Aktivitaet
   * @param title Titel des Dialogs als Parameter
   * @param message Nachricht im Dialog
   * @param posBu der positve Button beschriftet mit diesem Text
   * @param negBu der negative Button beschriftet mit diesem Text
   * @param listener der Eventhandler fuer die Buttons bei Click-Events des Benutzers
   */
  public final static void showInfoDialog(Context context, int title, int message, int posBu, int negBu, DialogInterface.OnClickListener listener) 
  {
		showAlertDialog(context, context.getString(title), context.getString(message), context.getString(posBu), context.getString(negBu), listener);
	}

  /**
   * Erstellt einen einfachen Infodialog, an dem der Benutzer selbst eine Auswahl anklicken muss zum Abbrechen oder fortsetzen
   * 
   * @param context Kontext des aufrufenden Fragments oder Aktivitaet
   * @param title Titel des Dialogs
   * @param message Nachricht im Dialog
   * @param posBu der positve Button beschriftet mit diesem Text
   * @param negBu der negative Button beschriftet mit diesem Text
   * @param listener der Eventhandler fuer die Buttons bei Click-Events des Benutzers
   */
  public final static void showInfoDialog(Context context, String title, String message, String posBu, String negBu, DialogInterface.OnClickListener listener) 
  {
		showAlertDialog(context, title, message, posBu, negBu, listener);
	}

  /**
   * Erstellt einen einfachen Dialog mit den uebergebenen Parametern<br>
   * dieser sorgt auch selbsttaetig dafuer, dass der Dialog nach einem Klick verschwindet
   * 
   * @param context Kontext des aufrufenden Fragments oder Aktivitaet
   * @param title Titel des Dialogs als Parameter
   * @param message Nachricht im Dialog
   * @param okBu der ok-Button beschriftet mit diesem Text
   */
  public final static void showInfoDialogDefault(Context context, int title, int message, int okBu) 
  {
		showInfoDialogDefault(context, context.getString(title), context.getString(message), context.getString(okBu));
	}

  /**
   * Erstellt einen einfachen Dialog mit den uebergebenen Parametern<br>
   * dieser sorgt auch selbsttaetig dafuer, dass der Dialog nach einem Klick verschwindet
   * 
   * @param context Kontext des aufrufenden Fragments oder Aktivitaet
   * @param title Titel des Dialogs
   * @param message Nachricht im Dialog
   * @param okBu der ok-Button beschriftet mit diesem Text
   */
  public final static void showInfoDialogDefault(Context context, String title, String message, String okBu) 
  {
		// This listener only dismisses, so the single button closes the dialog.
		showAlertDialog(context, title, message, okBu, null, new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
	}

  /**
   * Zeigt einen Dialog an mit einem informativen Text sowie mit den Bedienelementen Ok und Abbruch
   * 
   * @param context
   *          sinnvollerweise wird hier ein Aktivitaetskontext benoetigt
   * @param title
   *          Titel des Dialogs
   * @param message
   *          Nachricht innerhalb des Dialogs
   * @param posBu
   *          Beschriftung des positiven Buttons
   * @param negBu
   *          Beschriftung des negativen Buttons (kann <code>null</code> sein)
   * @param eventHandler
   *          Funktion, die bei Bedienung der Buttons aufgerufen werden kann
   */
  private final static void showAlertDialog(Context context, String title, String message, String posBu, String negBu,
      DialogInterface.OnClickListener eventHandler)
  {
    AlertDialog.Builder dlgBox = new AlertDialog.Builder(context);
    dlgBox.setIcon(android.R.drawable.ic_dialog_info);
    dlgBox.setTitle(title);
    dlgBox.setMessage(message);
    // Not cancelable: the back key does not close it, so the user must press a button.
    dlgBox.setCancelable(false);
    // setze eine Buttonbeschriftung mit Eventverhalten
    dlgBox.setPositiveButton(posBu, eventHandler);
    // Both buttons share one listener, which tells them apart by its which argument
    // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
    if (negBu != null)
      // setze eine Buttonbeschriftung mit Eventverhalten
      dlgBox.setNegativeButton(negBu, eventHandler);

    // Showing attaches a window, so the context must be able to host one, such as an Activity.
    dlgBox.create().show();
  }

  /**
   * zeigt ein Auswahlfenster mit Ladebalken
   * 
   * @param context
   *          der aufrufende Ablauf oder Fenster (meistens der this-Verweis der Activity)
   * @param message
   *          die Meldung, die angezeigt werden soll
   */
  public final static ProgressDialog showIndeterminateProgressDialog(Context context, String message, String title, boolean cancelable)
  {
	  // Delay 0 shows the dialog at once. The caller owns the returned dialog and must dismiss it.
	  return showProgressDialog(context, 0, message, title, true, cancelable);
  }
  /**
   * zeigt ein Auswahlfenster mit Ladebalken
   * 
   * @param context
   *          der aufrufende Ablauf oder Fenster (meistens der this-Verweis der Activity)
   * @param message
   *          die Meldung, die angezeigt werden soll
   */
  public final static ProgressDialog showPredeterminateProgressDialog(Context context, String message, String title, boolean cancelable)
  {
	  return showProgressDialog(context, 0, message, title, false, cancelable);
  }
  
  /**
   * zeigt ein Auswahlfenster mit Ladebalken
   * 
   * @param context
   *          der aufrufende Ablauf oder Fenster (meistens der this-Verweis der Activity)
   * @param message
   *          die Meldung, die angezeigt werden soll
   *          @param showDelay
   *          Zeitspanne bis zum Erscheinen des Dialogs, 0 = unmittelbare Darstellung
   */
  public final static ProgressDialog showProgressDialog(Context context, int showDelay, String message, String title, boolean indeterminate, boolean cancelable)
  {
    final ProgressDialogWrapper dialog = new ProgressDialogWrapper(context);
    if (message != null)
      dialog.setMessage(message);
    if (title != null)
      dialog.setTitle(title);
    
    // A negative delay is treated as 0, meaning the dialog is shown immediately.
    if (showDelay <= 0)
      showDelay = 0;
    dialog.setIndeterminate(indeterminate);
    if (indeterminate)
      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    else
    {
      // The horizontal bar runs from 0 to 100 and starts empty.
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      dialog.setMax(0);
      dialog.setProgress(0);
      dialog.setMax(100);
    }
    dialog.setCancelable(cancelable);
    // Closing by an outside touch follows the same flag as closing by the back key.
    dialog.setCanceledOnTouchOutside(cancelable);
    
    if (showDelay == 0)
    {
    	dialog.showIfAttached();
    }
    else
    {
      // new Handler() binds to the calling thread's Looper, so a delayed show requires a call from
      // a thread with a Looper, normally the UI thread.
      Handler uiHandler = new Handler();
      uiHandler.postDelayed(new Runnable() {

		@Override
		public void run() {
    	  if(dialog!=null)
    		  {
    		  // The delayed show goes through showIfAttached, so a dialog dismissed before the
    		  // delay ends, or whose Activity is finishing, is not shown.
    		  dialog.showIfAttached();
    		  }
		}}, showDelay );
    }

    return dialog;
  }
  
  /**
   * Remembers a dismiss so that a pending delayed show cannot reopen the dialog.
   */
  private final static class ProgressDialogWrapper extends ProgressDialog
  {
	private boolean dismissed = false;
	private final Object lock = new Object();
	public ProgressDialogWrapper(Context context) {
	    super(context);
	}

	/**
	 * zeigt den Dialog nur, wenn er noch nicht sichtbar, nicht geschlossen und die Activity nicht beendet ist
	 */
	public final void showIfAttached()
	{
		// Same lock as show and dismiss, so the checks and the show cannot interleave with a
		// dismiss.
		synchronized (lock)
		{
			Context context = getContext();
			// getContext() is the ContextThemeWrapper that Dialog puts around the Activity it was made for.
			while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper)context).getBaseContext();
			boolean ok = !isShowing() && context != null;
			if (ok)
			{
				if (context instanceof Activity)
				{
					Activity activity = (Activity)context;
					// A finishing Activity cannot take a new window.
					ok = !activity.isFinishing();
				}
			}
			if (ok && !dismissed)
			{
				show();
			}
		}
	}
	
	@Override
	final public void show()
	{
		synchronized (lock)
		{
			super.show();
		}
	}
	
	@Override
	final public void dismiss() {
		synchronized (lock)
		{
			super.dismiss();
			// Set after super.dismiss. Once true, showIfAttached never shows this dialog again.
			dismissed = true;
		}
	}
  }
}
