package tw.com.velnolia.app.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to transfer data between Java JSON (org.json.JSONObject) and Java
 * data that with Gson annotation.<br>
 * 
 * <b>Required </b>: Gson library. <br>
 * 
 */
public class JSONUtility {

	/**
	 * One Gson instance shared by all calls.
	 */
	private static Gson gson = new Gson();

	/**
	 * Get the value of property to tame. If the property is not found or data
	 * type are not the same, the default String value will be returned ("").
	 * 
	 * @param json
	 *            The source JSONObject.
	 * @param attrNameOfValue
	 *            The property name.
	 * @return The value if it can be transferred to String or "" if not.
	 */
	public static String getJSONString(JSONObject json, String attrNameOfValue) {
		String value = "";
		try {
			// Only JSONException is caught; a missing key leaves the default as the result, while
			// a null json still throws.
			value = json.getString(attrNameOfValue);
		} catch (JSONException e) {
			// do nothing.
		}
		return value;
	}

	/**
	 * Get the value of property to tame. If the property is not found or data
	 * type are not the same, the default integer value will be returned (0).
	 * 
	 * @param json
	 *            The source JSONObject.
	 * @param attrNameOfValue
	 *            The property name.
	 * @return The value, 0 if not found or wrong tpye data is transferred.
	 */
	public static int getJSONInt(JSONObject json, String attrNameOfValue) {
		int value = 0;
		try {
			// A missing key or a value getInt cannot convert gives 0, which cannot be told apart
			// from a stored 0.
			value = json.getInt(attrNameOfValue);
		} catch (JSONException e) {
			// do nothing.
		}
		return value;
	}

	/**
	 * To transfer the raw JSONttring data to {@link JSONObject}.
	 * 
	 * @param jsonData
	 *            The raw JSON data.
	 * @return TheJSONObject.
	 * @throws JSONException
	 */
	public static JSONObject transferToJSON(String jsonData) throws JSONException {
		return new JSONObject(jsonData);
	}

	/**
	 * Convert the data to JSON text form with Gson.
	 * 
	 * @return The String of JSON.
	 * @throws JSONException
	 */
	public static String convertToJSON(Object data) throws JSONException {
		// Gson builds the text, so the declared JSONException is never thrown by this body.
		return gson.toJson(data);
	}

	/**
	 * Transfer the JSON data to specified Java data instance.
	 * 
	 * @param jsonString
	 *            The JSON data in String form.
	 * @param clazz
	 *            The dest.
	 * @return The instance with the specified data type.
	 */
	public static Object transferToData(String jsonString, Class<?> clazz) {
		return gson.fromJson(jsonString, clazz);
	}

	/**
	 * Transfer the JSON data to specified Java data instance.
	 * 
	 * @param json
	 *            The JSON data in Org.Json form.
	 * @param clazz
	 *            The dest.
	 * @return The instance with the specified data type.
	 */
	public static Object transferToData(JSONObject json, Class<?> clazz) {
		// Goes through the JSON text so Gson can read org.json content.
		return gson.fromJson(json.toString(), clazz);
	}

}
