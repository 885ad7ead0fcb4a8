/*
 * Sends error reports to the server. Each sendToServer overload turns a message or throwable into
 * text, wraps it in an ErrorLogRequest and queues an APITask on the shared APIExecutor, paired
 * with an ErrorLogHandler whose callbacks do nothing. The two throwable overloads first read a
 * stored preference and return without sending unless it holds true; the string overload sends in
 * every case. A value typed as Exception reaches the Exception overload, which lays out its own
 * trace, while one typed only as Throwable gets Log.getStackTraceString.
 */
package tw.com.velnolia.app.ccfapp.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.APIExecutor.APITask;
import tw.com.velnolia.app.ccfapp.api.ErrorLogRequest;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;

public class ServerLog {
	/**
	 * Shared by every task this instance queues, and built with a null activity.
	 */
	ErrorLogHandler mHandler = new ErrorLogHandler(null);
	Activity activity;

	/**
	 * Sends the text exactly as given, with no preference check; any exception while building or
	 * queueing the task is caught and dropped.
	 */
	public void sendToServer(String log) {
		try {
			ErrorLogRequest req = new ErrorLogRequest();
			req.setLOG_CNT(log);
			APITask task = new APITask(mHandler, req,
					CCFApplication.getCCFApplication(), false) {

				@Override
				protected void postExecute() {
					Log.e("test", "postExecute");
				}
			};

			APIExecutor.getInstance().putTask(task);

		} catch (Exception e) {
		}

	}

	public void sendToServer(Throwable e) {
		try {

			// A preference that is off, missing or unreadable means no report is sent at all.
			if (!(IS_SEND_ERR()))
				return;

			// Two newlines after the printed trace separate one report from the next on the server
			// side.
			String strLOG_CNT = (Log.getStackTraceString(e)) + "\n\n";

			ErrorLogRequest req = new ErrorLogRequest();
			req.setLOG_CNT(strLOG_CNT);
			APITask task = new APITask(mHandler, req,
					CCFApplication.getCCFApplication(), false) {

				@Override
				protected void postExecute() {
				}
			};

			APIExecutor.getInstance().putTask(task);
		} catch (Exception ex) {
			Log.e("error", Log.getStackTraceString(ex));
		}
	}

	public void sendToServer(Exception e) {
		try {

			if (!(IS_SEND_ERR()))
				return;

			// For an exception with two frames and no cause this yields toString, a blank line,
			// the trace header, two lines each indented four spaces, a rule, then the cause header
			// and a closing rule with nothing between them.
			final StackTraceElement[] stackTrace = e.getStackTrace();
			String strLOG_CNT = e.toString() + "\n\n";
			strLOG_CNT += "--------- Stack trace ---------\n\n";
			for (int x = 0; x < stackTrace.length; x++) {
				strLOG_CNT += "    " + stackTrace[x].toString() + "\n";
			}

			strLOG_CNT += "-------------------------------\n\n";

			// If this exception was caused by another throwable
			strLOG_CNT += "--------- Cause ---------\n\n";
			// Only the direct cause is written; a cause of the cause is not followed.
			final Throwable cause = e.getCause();

			if (cause != null) {
				final StackTraceElement[] causeTrace = cause.getStackTrace();
				strLOG_CNT += cause.toString() + "\n\n";
				for (int x = 0; x < causeTrace.length; x++) {
					strLOG_CNT += "    " + causeTrace[x].toString() + "\n";
				}
			}

			strLOG_CNT += "-------------------------------\n\n";

			ErrorLogRequest req = new ErrorLogRequest();
			req.setLOG_CNT(strLOG_CNT);
			APITask task = new APITask(mHandler, req,
					CCFApplication.getCCFApplication(), false) {

				@Override
				protected void postExecute() {
				}
			};

			APIExecutor.getInstance().putTask(task);
		} catch (Exception ex) {
		}
	}

	/**
	 * An inner class, so each handler holds a reference to the ServerLog that created it.
	 */
	@SuppressLint("HandlerLeak")
	class ErrorLogHandler extends APIExecutorHandler {

		public ErrorLogHandler(Activity activity) {
			// The main looper, since a crashing thread may have none.
			super(activity, Looper.getMainLooper());
		}

		@Override
		protected void postProcess(Message msg) {

		}

		@Override
		protected void handleOtherWhat(Message msg) {
		}

		@Override
		protected void handleWhatDone(Message msg) {

		}

	}

	private static final String PREF_IS_SEND_ERR = Constants.PREF_IS_SEND_ERR;

	/**
	 * Returns true only when the stored string parses as true, ignoring case; an empty or missing
	 * value, any other text, or any throwable while reading gives false.
	 */
	private Boolean IS_SEND_ERR() {
		boolean blnIS_SEND_ERR = false;
		try {

			PrivatePreferenceManager manager = PrivatePreferenceManager
					.getInstance();
			String strPREF_IS_SEND_ERR = manager.getPreference(
					PREF_IS_SEND_ERR, "", CCFApplication.getCCFApplication().getApplicationContext());

			if (!TextUtils.isEmpty(strPREF_IS_SEND_ERR))
				blnIS_SEND_ERR = Boolean.parseBoolean(strPREF_IS_SEND_ERR);

		} catch (Exception e) {

		} catch (Throwable e) {

		}
		return blnIS_SEND_ERR;
	}

	/**
	 * Stores the flag as text for IS_SEND_ERR to read back; a null argument is saved as "null",
	 * which reads back as false.
	 */
	private void SetIS_SEND_ERR(Boolean blnIS_SEND_ERR) {
		PrivatePreferenceManager manager = PrivatePreferenceManager
				.getInstance();
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put(PREF_IS_SEND_ERR, String.valueOf(blnIS_SEND_ERR));
		manager.savePreference(hashmap, CCFApplication.getCCFApplication().getApplicationContext());
	}

}
