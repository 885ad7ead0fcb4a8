/*
 * Catches any exception that no thread handles. It renders the throwable's stack trace as text,
 * sends it through ServerLog, and builds a readable report with one level of cause for the debug
 * log. It then passes the crash to whichever handler was the default when this one was built.
 */
package tw.com.velnolia.app.ccfapp.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured in the constructor, before CCFApplication installs this object, so it holds the
	 * earlier handler.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	ErrorLogHandler mHandler;
	Activity activity;

	public CustomExceptionHandler(Activity activity) {
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.activity = activity;
		// Built from the given activity, which is null when created from CCFApplication; all of
		// its callbacks do nothing.
		mHandler = new ErrorLogHandler(activity);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();
			printWriter.close();
			String filename = "error" + System.nanoTime() + ".stacktrace";
			// Sending happens first, so the server gets the trace even if building the report
			// below fails.
			sendToServer(stacktrace, filename);

			StackTraceElement[] arr = e.getStackTrace();
			String report = e.toString() + "\n\n";
			report += "--------- Stack trace ---------\n\n";
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
			report += "-------------------------------\n\n";

			// If the exception was thrown in a background thread inside
			// AsyncTask, then the actual exception can be found with getCause
			report += "--------- Cause ---------\n\n";
			// Only the direct cause is listed; deeper causes in the chain are not walked.
			Throwable cause = e.getCause();
			if (cause != null) {
				report += cause.toString() + "\n\n";
				arr = cause.getStackTrace();
				for (int i = 0; i < arr.length; i++) {
					report += "    " + arr[i].toString() + "\n";
				}
			}
			report += "-------------------------------\n\n";
			Log.d("test", "err" + report);
			// Passes the crash on last, so the earlier handler still runs its usual handling after
			// reporting.
			defaultUEH.uncaughtException(t, e);
		} catch (Exception ex) {
		}
	}

	private void sendToServer(String stacktrace, String filename) {
		ServerLog serverLog = new ServerLog();
		serverLog.sendToServer(stacktrace);
	}

	
	
	/**
	 * Lines are joined without separators; an IOException is printed and whatever text was read so
	 * far is returned.
	 */
	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * All three callbacks are empty, so messages sent to this handler have no effect.
	 */
	@SuppressLint("HandlerLeak")
	class ErrorLogHandler extends APIExecutorHandler {
		public ErrorLogHandler(Activity curContext) {
			super(curContext);
		}

		@Override
		protected void handleWhatDone(Message msg) {
		}

		@Override
		protected void handleOtherWhat(Message msg) {
		}

		@Override
		protected void postProcess(Message msg) {
		}

	}

}
