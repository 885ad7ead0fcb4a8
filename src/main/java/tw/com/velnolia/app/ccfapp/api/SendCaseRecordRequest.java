/*
 * Builds the SEND_CASE_RECORD call. The caller sets a case id and a record count, both as strings,
 * and getParams appends them under CASE_ID and RECORD_CNT to the base class parameters.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class SendCaseRecordRequest extends APIRequest {
	
	public SendCaseRecordRequest(Application context) {
		super(context);
		
		super.apiType = RS_KEY_SEND_CASE_RECORD;
	}
	
	
	public final static String RS_KEY_SEND_CASE_RECORD = "SEND_CASE_RECORD";
	public final static String REQ_INPUT_CASE_ID = "CASE_ID";
	public final static String REQ_INPUT_RECORD_CNT = "RECORD_CNT";
	
	private String strCASE_ID;
	private String strRECORD_CNT;
	
	
	@Override
	public RequestParams getParams() {
		// RECORD_CNT is passed on exactly as given, with no numeric check; a setter that was never
		// called leaves its value null.
		RequestParams params =  super.getParams();
		params.add(REQ_INPUT_CASE_ID, strCASE_ID);
		params.add(REQ_INPUT_RECORD_CNT, strRECORD_CNT);
		return params;
	}

		
	public void setCASE_ID(String strCASE_ID) {
		this.strCASE_ID = strCASE_ID;
	}
	
	
	public void setRECORD_CNT(String strRECORD_CNT) {
		this.strRECORD_CNT = strRECORD_CNT;
	}
	
}
