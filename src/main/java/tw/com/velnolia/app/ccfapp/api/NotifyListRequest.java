/*
 * Request tagged with the NOTI_LIST type; getParams returns the base class parameters unchanged,
 * so the call sends no fields of its own.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class NotifyListRequest extends APIRequest {

	public NotifyListRequest(Application context) {
		super(context);
		
		super.apiType = RS_KEY_NOTI_LIST;
	}
	
	public final static String RS_KEY_NOTI_LIST = "NOTI_LIST";
	
	@Override
	public RequestParams getParams() {
		return super.getParams();
	}

}
