/*
 * Requests the detail of one case by its id, using CASE_DETAIL as the API type.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class CaseRequest extends APIRequest {

	/**
	 * Hides the identical constant inherited from APIRequest.
	 */
	public static final String REQ_INPUT_CASE_ID = "CASE_ID";

	public static final String RS_KEY_CASE_DETAIL = "CASE_DETAIL";

	// REQUEST PARAMS
	private String strCASE_ID;
	
	public CaseRequest(Application context) {
		super(context);
		apiType = RS_KEY_CASE_DETAIL;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// String.valueOf turns an unset id into the text "null" rather than leaving the value out.
		params.add(REQ_INPUT_CASE_ID, String.valueOf(strCASE_ID));
		return params;
	}

	public void setCASE_ID(String cASE_ID) {
		strCASE_ID = cASE_ID;
	}

}
