/*
 * Lazy singleton with no state beyond itself. Each call takes a Context and opens the
 * package-named preferences file in private mode. Reads return the default for a missing key, and
 * writes put a whole map of strings at once.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the app's private SharedPreferences, named after the package.
 */
public class PrivatePreferenceManager {
	private static PrivatePreferenceManager instance;

	/**
	 * synchronized keeps two threads from each making an instance.
	 */
	public static synchronized PrivatePreferenceManager getInstance() {
		if (instance == null) {
			instance = new PrivatePreferenceManager();
		}
		return instance;
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public String getPreference(String key, String defaultValue, Context context) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Every entry is written in one commit; a null value removes its key.
	 */
	public void savePreference(HashMap<String, String> datas, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (Map.Entry<String, String> data : datas.entrySet()) {
			editor.putString(data.getKey(), data.getValue());
		}
		// commit writes synchronously and blocks until the file is written.
		editor.commit();
	}
}
