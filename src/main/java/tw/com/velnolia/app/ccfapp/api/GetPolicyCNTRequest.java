/*
 * Request tagged with the GET_POLICY_CNT type; getParams only passes on the parameters built by
 * the base class, adding no fields.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class GetPolicyCNTRequest extends APIRequest {

	public GetPolicyCNTRequest(Application context) {
		super(context);
		
		super.apiType = RS_KEY_GET_POLICY_CNT;
	}
	
	public final static String RS_KEY_GET_POLICY_CNT = "GET_POLICY_CNT";

	
	
	@Override
	public RequestParams getParams() {
		return super.getParams();
	}
	
}
