/*
 * Requests a case list filtered by a query status code. The code is sent as a decimal string and
 * defaults to 0 when setQUERY_STATUS is not called.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class CaseListRequest extends APIRequest {

	public static final String REQ_INPUT_QUERY_STATUS = "QUERY_STATUS";

	public static final String RS_KEY_CASE_LIST = "CASE_LIST";

	// REQUEST PARAMS
	private int intQUERY_STATUS;
	
	public CaseListRequest(Application context) {
		super(context);
		// The API type is the same string as the response key constant.
		apiType = RS_KEY_CASE_LIST;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.add(REQ_INPUT_QUERY_STATUS, String.valueOf(intQUERY_STATUS));
		return params;
	}

	public void setQUERY_STATUS(int qUERY_STATUS) {
		intQUERY_STATUS = qUERY_STATUS;
	}

}
