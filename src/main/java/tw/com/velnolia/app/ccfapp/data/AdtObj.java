/*
 * Maps JSON objects with ADT_CNT and ADT_DT keys onto two string fields, either one object at a
 * time or for a whole array.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class AdtObj {
	public String strADT_CNT;
	public String strADT_DT;

	public static AdtObj convert(JSONObject js) {
		AdtObj obj = new AdtObj();
		obj.strADT_CNT = JSONUtility.getJSONString(js, "ADT_CNT");
		obj.strADT_DT = JSONUtility.getJSONString(js, "ADT_DT");
		return obj;
	}

	public static List<AdtObj> convert(JSONArray jsa) {
		List<AdtObj> list = new ArrayList<AdtObj>();
		int end = jsa.length();
		// An element that is not a JSON object throws, and it is printed and skipped, so three
		// elements with one bad entry give a list of two.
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
