/*
 * Turns a case JSON object, or an array of them, into CaseObj records. Eight string fields and the
 * two int fields IS_READ and NOTI_NOS are each read from their own key.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.utils.JSONUtility;

public class CaseObj {
	public String strCASE_ID;
	public String strAPP_NO;
	public String strCUSTIDNO_MASK;
	public String strCUSTNAME;
	public String strCASE_STATUS;
	public String strAPPL_DT;
	public int intIS_READ;
	public int intNOTI_NOS;
	public String strVENDNO;
	public String strVNO;
	
	public static CaseObj convert(JSONObject js) {
		CaseObj obj = new CaseObj();
		obj.strCASE_ID = JSONUtility.getJSONString(js, "CASE_ID");
		obj.strAPP_NO = JSONUtility.getJSONString(js, "APP_NO");
		// The CUSTIDNO key fills the field whose name ends in _MASK, although the key itself has
		// no such suffix.
		obj.strCUSTIDNO_MASK = JSONUtility.getJSONString(js, "CUSTIDNO");
		obj.strCUSTNAME = JSONUtility.getJSONString(js, "CUSTNAME");
		obj.strCASE_STATUS = JSONUtility.getJSONString(js, "CASE_STATUS");
		obj.strAPPL_DT = JSONUtility.getJSONString(js, "APPL_DT");
		obj.intIS_READ = JSONUtility.getJSONInt(js, "IS_READ");
		obj.intNOTI_NOS = JSONUtility.getJSONInt(js, "NOTI_NOS");
		obj.strVENDNO = JSONUtility.getJSONString(js, "VENDNO");
		obj.strVNO = JSONUtility.getJSONString(js, "VNO");
		return obj;
	}
	
	public static List<CaseObj> convert(JSONArray jsa) {
		List<CaseObj> list = new ArrayList<CaseObj>();
		int end = jsa.length();
		// Bad elements are dropped after printing, so the result may be shorter than the array;
		// the other elements keep the array's order.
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
