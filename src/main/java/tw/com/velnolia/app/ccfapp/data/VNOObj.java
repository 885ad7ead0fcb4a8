/*
 * Reads four string keys, VNO, VNO2, VNAME and STATUS, from a JSON object into a VNOObj; the array
 * form does this for each element.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class VNOObj {

	public String strVNO;
	public String strVNO2;
	public String strVNAME;
	public String strSTATUS;

	public static VNOObj convert(JSONObject js) {
		VNOObj obj = new VNOObj();

		obj.strVNO = JSONUtility.getJSONString(js, "VNO");
		obj.strVNO2 = JSONUtility.getJSONString(js, "VNO2");
		obj.strVNAME = JSONUtility.getJSONString(js, "VNAME");
		obj.strSTATUS = JSONUtility.getJSONString(js, "STATUS");
		return obj;
	}
	
	public static List<VNOObj> convert(JSONArray jsa) {
		List<VNOObj> list = new ArrayList<VNOObj>();
		int end = jsa.length();
		// A null array throws NullPointerException at length(); an element that is not an object
		// is printed and skipped, and the rest keep their order.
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
