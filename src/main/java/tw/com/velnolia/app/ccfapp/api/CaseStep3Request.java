/*
 * Finishes a case by sending its CASE_ID under the CASE_STEP3 type. The id is null unless
 * setCaseId is called.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class CaseStep3Request extends APIRequest {

	private String caseId;

	public CaseStep3Request(Application context) {
		super(context);
		apiType = "CASE_STEP3";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.add(REQ_INPUT_CASE_ID, caseId);
		return params;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	
}
