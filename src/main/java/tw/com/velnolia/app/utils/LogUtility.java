/*
 * Static counterpart of Logger: callers pass the tag on each call, and messages read "method:
 * text".
 */
package tw.com.velnolia.app.utils;

import android.util.Log;

/**
 * Static logging to android.util.Log, tagged with the caller's class name.
 */
public class LogUtility {

	public static void d(String cls, String method, String msg) {
		Log.d(cls, method + ": " + msg);
	}

	public static void i(String cls, String method, String msg) {
		Log.i(cls, method + ": " + msg);
	}

	public static void v(String cls, String method, String msg) {
		Log.v(cls, method + ": " + msg);
	}

	public static void w(String cls, String method, String msg) {
		Log.w(cls, method + ": " + msg);
	}

	/**
	 * Only the error level takes a Throwable, whose stack trace Log appends.
	 */
	public static void e(String cls, String method, String msg, Throwable t) {
		Log.e(cls, method + ": " + msg, t);
	}
}
