/*
 * Maps JSON objects with VENDNO and VENDNAME keys to VENDNOObj pairs, either one at a time or
 * across a JSONArray.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class VENDNOObj {
	public String strVENDNO;
	public String strVENDNAME;

	public static VENDNOObj convert(JSONObject js) {
		VENDNOObj obj = new VENDNOObj();
		obj.strVENDNO = JSONUtility.getJSONString(js, "VENDNO");
		obj.strVENDNAME = JSONUtility.getJSONString(js, "VENDNAME");
		return obj;
	}

	public static List<VENDNOObj> convert(JSONArray jsa) {
		List<VENDNOObj> list = new ArrayList<VENDNOObj>();
		int end = jsa.length();
		// The index runs from 0 to length minus one, and entries that throw JSONException are
		// printed and omitted.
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
