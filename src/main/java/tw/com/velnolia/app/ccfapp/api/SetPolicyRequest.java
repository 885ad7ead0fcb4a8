/*
 * Request tagged with the SET_POLICY type that sends only the base class parameters; its setParams
 * method is empty and changes nothing.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class SetPolicyRequest extends APIRequest {

	public SetPolicyRequest(Application context) {
		super(context);
		
		super.apiType = RS_KEY_SET_POLICY;
	}
	
	public final static String RS_KEY_SET_POLICY = "SET_POLICY";

	@Override
	public RequestParams getParams() {
		return super.getParams();
	}

	public void setParams() {
	}

}
