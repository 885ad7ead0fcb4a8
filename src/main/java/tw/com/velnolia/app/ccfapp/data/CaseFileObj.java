/*
 * Reads the APP_FILE_PATH string from a JSON object into a CaseFileObj, either for one object or
 * across every element of an array.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class CaseFileObj {

	public String strAPP_FILE_PATH;

	public static CaseFileObj convert(JSONObject js) {
		CaseFileObj obj = new CaseFileObj();
		obj.strAPP_FILE_PATH = JSONUtility.getJSONString(js, "APP_FILE_PATH");
		return obj;
	}

	public static List<CaseFileObj> convert(JSONArray jsa) {
		List<CaseFileObj> list = new ArrayList<CaseFileObj>();
		int end = jsa.length();
		// Elements that fail to read as objects are skipped after their error is printed, and an
		// empty array gives an empty list.
		for (int i = 0; i < end; i++) {
			try {
				list.add(convert(jsa.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;

	}
}
