/*
 * Builds CaseRecordObj values from JSON using three string keys (CASE_RECORD_ID, RECORD_CNT,
 * UPD_DT) and two int keys (IS_READ, RECORD_TYPE), either for one object or for each element of an
 * array.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class CaseRecordObj {

	public String strCASE_RECORD_ID;
	public String strRECORD_CNT;
	public String strUPD_DT;
	public int intIS_READ;
	public int intRECORD_TYPE;

	public static CaseRecordObj convert(JSONObject js) {
		CaseRecordObj obj = new CaseRecordObj();
		obj.strCASE_RECORD_ID = JSONUtility
				.getJSONString(js, "CASE_RECORD_ID");
		obj.strRECORD_CNT = JSONUtility.getJSONString(js, "RECORD_CNT");
		obj.strUPD_DT = JSONUtility.getJSONString(js, "UPD_DT");
		obj.intIS_READ = JSONUtility.getJSONInt(js, "IS_READ");
		obj.intRECORD_TYPE = JSONUtility.getJSONInt(js, "RECORD_TYPE");
		return obj;
	}

	public static List<CaseRecordObj> convert(JSONArray jsa) {
		List<CaseRecordObj> list = new ArrayList<CaseRecordObj>();
		int end = jsa.length();
		// Each element is converted in order. One that is not a JSON object raises JSONException,
		// which is printed, and the loop moves on to the next.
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
