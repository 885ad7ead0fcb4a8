/*
 * Builds and shows non-cancellable dialogs. Alerts take a title from ALERT_TYPE and a message from
 * a resource id or text, and have one confirm button that closes them and can run a callback.
 * Confirm dialogs list the str_confirm_items entries under a title and pass the clicked index to
 * the caller's listener. genAlertDialog is shared by the alerts only; each confirm builds its own
 * dialog.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import tw.com.velnolia.app.ccfapp.R;

public class AlertUtility {

	/**
	 * A res_id of 0 or less leaves the dialog with a title and no message.
	 */
	public static void showAlert(Context context, ALERT_TYPE alertType, int res_id) {
		AlertDialog.Builder builder = genAlertDialog(context, alertType, res_id, null);
		builder.setCancelable(false);
		builder.setNegativeButton(context.getResources().getText(R.string.str_alert_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Closes the dialog and does nothing more.
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showAlert(Context context, ALERT_TYPE alertType, String message) {
		AlertUtility.showAlert(context, alertType, message, null);
	}

	/**
	 * Action run after the user confirms a text alert; it receives the dialog's context.
	 */
	public static abstract class AlertCallback {
		public abstract void execute(Context context);
	}

	public static void showAlert(final Context context, ALERT_TYPE alertType, String message, final AlertCallback callback) {
		AlertDialog.Builder builder = genAlertDialog(context, alertType, 0, message);
		builder.setCancelable(false);

		builder.setNegativeButton(context.getResources().getText(R.string.str_alert_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The two-argument text overload passes null here, so its alerts only
						// close.
						if (callback != null) {
							callback.execute(context);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static AlertDialog.Builder genAlertDialog(Context context, ALERT_TYPE alertType, int res_id, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		int title = 0;
		// SYSTEM and any unlisted type share the system title.
		switch (alertType) {
		case EMPTY_INPUT:
			title = R.string.str_alert_pre;
			break;
		case WRONG_INPUT:
			title = R.string.str_alert_wrongInput;
			break;
		case PROCESS_ERROR:
			title = R.string.str_alert_processError;
			break;
		case SYSTEM:
		default:
			title = R.string.str_alert_system;
		}

		// A positive res_id takes priority over text. With no id and null or empty text, no
		// message is set.
		if (res_id > 0) {
			builder.setMessage(res_id);
		} else if (message != null && !"".equals(message)) {
			builder.setMessage(message);
		}
		builder.setTitle(title);
		return builder;
	}

	/**Confirm**/
	public static void showConfirm(Context context, int hint_id,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(hint_id).setCancelable(false)
				.setItems(R.array.str_confirm_items, listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void showConfirm(Context context, int hint_id, Object[] formatArgs, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// hint_id must name a format string whose placeholders match formatArgs, or String.format
		// throws.
		String title = String.format(context.getString(hint_id), formatArgs);
		builder.setTitle(title).setCancelable(false)
				.setItems(R.array.str_confirm_items, listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void showConfirm(Context context, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The text goes in the title because the item list fills the dialog body.
		builder.setTitle(message).setCancelable(false)
				.setItems(R.array.str_confirm_items, listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public enum ALERT_TYPE {
		EMPTY_INPUT, WRONG_INPUT, SYSTEM, PROCESS_ERROR
	}
}
