/*
 * Each class makes its own instance, which fixes the tag once; messages come out as "method:
 * text".
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.util.Log;

/**
 * Writes to android.util.Log under the simple name of the class it was made for; each line starts
 * with the method name.
 */
public class Logger {
	private String tag;

	public Logger(Class<?> cls) {
		// The simple name drops the package.
		tag = cls.getSimpleName();
	}

	public void d(String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public void w(String method, String msg) {
		Log.w(tag, method + ": " + msg);
	}

	public void e(String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}

	public void e(String method, String msg, Throwable t) {
		Log.e(tag, method + ": " + msg, t);
	}
}
