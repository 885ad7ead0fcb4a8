/*
 * Builds the SERVICE_SUBMIT call, carrying a single free-text MESSAGE field on top of the base
 * class parameters. The message is set through setMessage and can be read back with getMessage.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class ServiceSubmitRequest extends APIRequest {
	
	public ServiceSubmitRequest(Application context) {
		super(context);
		
		super.apiType = API_TYPE;
	}
	
	
	public final static String API_TYPE = "SERVICE_SUBMIT";
	public final static String RS_KEY_SERVICE_SUBMIT = API_TYPE;
	public final static String REQ_INPUT_MESSAGE = "MESSAGE";
	
	private String message;
	
	@Override
	public RequestParams getParams() {
		RequestParams params =  super.getParams();
		// The text is added unchanged; if setMessage was never called, the value added is null.
		params.add(REQ_INPUT_MESSAGE, message);	
		return params;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
