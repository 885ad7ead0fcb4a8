/*
 * Request tagged with the GET_UPDATE type that sends only the base class parameters; its setParams
 * method is empty, so calling it changes nothing.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class GetUpdateRequest extends APIRequest {

	public GetUpdateRequest(Application context) {
		super(context);
		
		super.apiType = RS_KEY_GET_UPDATE;
	}
	
	public final static String RS_KEY_GET_UPDATE = "GET_UPDATE";

	
	
	@Override
	public RequestParams getParams() {
		return super.getParams();
	}

	public void setParams() {
	}
	
}
