/*
 * Sends an exception log entry under the APP_EXCEPTION_LOG type. It takes its context from the
 * static CCFApplication accessor, so no caller needs to pass one.
 */
package tw.com.velnolia.app.ccfapp.api;

import com.loopj.android.http.RequestParams;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;

public class ErrorLogRequest extends APIRequest {

	public static final String RS_KEY = "APP_EXCEPTION_LOG";

	public static final String REQ_INPUT_LOG_CNT = "LOG_CNT";

	// REQUEST PARAMS
	private String strLOG_CNT;
	
	public ErrorLogRequest() {
		super(CCFApplication.getCCFApplication());
		apiType = RS_KEY;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// An unset LOG_CNT becomes the text "null" through String.valueOf.
		params.add(REQ_INPUT_LOG_CNT, String.valueOf(strLOG_CNT));
		return params;
	}

	public void setLOG_CNT(String lOG_CNT) {
		strLOG_CNT = lOG_CNT;
	}

}
