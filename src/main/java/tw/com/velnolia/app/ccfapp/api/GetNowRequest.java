/*
 * Request tagged with the GETNOW type that adds nothing of its own: getParams returns the base
 * class parameters and setParams is empty.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class GetNowRequest extends APIRequest {
	
	public GetNowRequest(Application context) {
		super(context);
		
		super.apiType = RS_KEY_GET_NOW;
	}
	
	public final static String RS_KEY_GET_NOW = "GETNOW";
	
	
	@Override
	public RequestParams getParams() {
		return super.getParams();
	}

	public void setParams() {
		
	}
}
