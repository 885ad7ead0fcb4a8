/*
 * Formats progress as a percentage and opens a progress dialog with a chosen message.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

import tw.com.velnolia.app.ccfapp.R;

public class ProgressUtils {
	public static String formatInPercentage(int progress, int maxProgress) {
		// Uses float division: 3 of 4 gives 0.75 and "75.0%". A maxProgress of 0 gives Infinity or
		// NaN rather than an exception.
		float percent = (float) progress / maxProgress;
		return "" + 100 * percent + "%";
	}

	public static ProgressDialog startProgressDialog(Context context, int hint_id, String message) {
		ProgressDialog pDialog = new ProgressDialog(context);

		// Explicit text wins, then hint_id; a hint_id of 0 falls back to the updating string.
		String msg = "";
		if (message != null) {
			msg = message;
		} else {
			if (hint_id == 0) {
				msg = context.getString(R.string.str_info_updating);
			} else {
				msg = context.getString(hint_id);
			}
		}
		pDialog.setMessage(msg);
		pDialog.setIndeterminate(false);
		// The back button can dismiss the dialog, but a touch outside it cannot.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
		return pDialog;
	}
}
