/*
 * Static helpers: a null-safe toString and a process-wide key-value cache.
 */
package tw.com.velnolia.app.utils;

import java.util.concurrent.ConcurrentHashMap;

public class CommonUtils {

	/**
	 * In-memory cache shared by the whole process.
	 */
	private static ConcurrentHashMap<String, Object> commonCache = new ConcurrentHashMap<String, Object>();

	/**
	 * The value's text, or defaultValue when the value is null.
	 */
	public static String getString(Object value, String defaultValue) {
		return (value != null) ? value.toString() : defaultValue;
	}

	public static void putCommonCache(String key, Object value) {
		// ConcurrentHashMap rejects null keys and values, so either throws NullPointerException.
		commonCache.put(key, value);
	}

	public static Object getCommonCache(String key) {
		// null when the key is absent.
		return commonCache.get(key);
	}

	public static void removeCommonCache(String key) {
		commonCache.remove(key);
	}
}
