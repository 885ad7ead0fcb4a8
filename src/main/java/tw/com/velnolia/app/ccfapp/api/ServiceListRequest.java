/*
 * Request tagged SERVICE_LIST with no getParams override, so it sends the base class parameters as
 * they are.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

public class ServiceListRequest extends APIRequest {

	public ServiceListRequest(Application context) {
		super(context);
		
		super.apiType = API_TYPE;
	}
	
	
	public final static String API_TYPE = "SERVICE_LIST";
	public final static String RS_KEY_SERVICE_LIST = API_TYPE;	
	
}
