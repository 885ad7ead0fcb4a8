/*
 * Converts notification JSON into NotiObj values field by field, and turns arrays of such objects
 * into lists. Each field comes from the key that matches its name, except that NOTI_CASE_CUSTIDNO
 * fills strNOTI_CASE_CUST_IDNO; ints and strings are read through separate JSONUtility helpers.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class NotiObj {

	/**
	 * Type codes 1, 2 and 3, named for case, ADT and customer-service notifications.
	 */
	public static int INT_NOTI_TYPE_CASE = 1;
	public static int INT_NOTI_TYPE_ADT = 2;
	public static int INT_NOTI_TYPE_CUST_SERVICE = 3;
	
	public String strMAJ_SEQ_ID;
	public int intNOTI_TYPE;
	public int intNOTI_CASE_RECORD_ID;
	public String strNOTI_CASE_ID;
	public String strNOTI_CASE_CUST_IDNO;
	public int intNOTI_ADT_ID;
	public int intNOTI_SERVICE_ID;
	public String strNOTI_CNT;
	public String strNOTI_DT;
	public int intIS_READ;

	public static NotiObj convert(JSONObject js) {
		NotiObj obj = new NotiObj();
		obj.strMAJ_SEQ_ID = JSONUtility.getJSONString(js, "MAJ_SEQ_ID");
		obj.intNOTI_TYPE = JSONUtility.getJSONInt(js, "NOTI_TYPE");
		obj.intNOTI_CASE_RECORD_ID = JSONUtility.getJSONInt(js,
				"NOTI_CASE_RECORD_ID");
		obj.strNOTI_CASE_ID = JSONUtility.getJSONString(js, "NOTI_CASE_ID");
		obj.strNOTI_CASE_CUST_IDNO = JSONUtility.getJSONString(js,
				"NOTI_CASE_CUSTIDNO");
		obj.intNOTI_ADT_ID = JSONUtility.getJSONInt(js, "NOTI_ADT_ID");
		obj.intNOTI_SERVICE_ID = JSONUtility.getJSONInt(js, "NOTI_SERVICE_ID");
		obj.strNOTI_CNT = JSONUtility.getJSONString(js, "NOTI_CNT");
		obj.strNOTI_DT = JSONUtility.getJSONString(js, "NOTI_DT");
		obj.intIS_READ = JSONUtility.getJSONInt(js, "IS_READ");

		return obj;
	}

	public static List<NotiObj> convert(JSONArray jsa) {
		List<NotiObj> list = new ArrayList<NotiObj>();
		int end = jsa.length();
		// An element that is not a JSON object is logged and left out, so an array of five with
		// one such element gives four.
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
