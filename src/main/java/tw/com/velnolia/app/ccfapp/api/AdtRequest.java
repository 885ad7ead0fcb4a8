/*
 * Requests an ADT detail record by its major sequence id. The id is sent as a decimal string and
 * is 0 unless setMAJ_SEQ_ID is called.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class AdtRequest extends APIRequest {

	public static final String REQ_INPUT_MAJ_SEQ_ID = "ADT_MAJ_SEQ_ID";

	public static final String RS_KEY_ADT_DETAIL = "ADT_DETAIL";

	// REQUEST PARAMS
	private int intMAJ_SEQ_ID;
	
	public AdtRequest(Application context) {
		super(context);
		// The response-key constant doubles as the API type value.
		apiType = RS_KEY_ADT_DETAIL;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.add(REQ_INPUT_MAJ_SEQ_ID, String.valueOf(intMAJ_SEQ_ID));
		return params;
	}

	public void setMAJ_SEQ_ID(int mAJ_SEQ_ID) {
		intMAJ_SEQ_ID = mAJ_SEQ_ID;
	}

}
