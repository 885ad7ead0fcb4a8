/*
 * Request for the GET_VENDNO call, which adds one VENDNO field, holding the value given to
 * setVENDNO, to the parameters the base class builds.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class GetVENDNORequest extends APIRequest {

	public final static String RS_KEY_GET_VENDNO = "GET_VENDNO";
	
	
	public final static String REQ_INPUT_VEND_NO = "VENDNO";
	
	
	private String strVENDNO;
	
	
	public GetVENDNORequest(Application context) {
		super(context);
		apiType = RS_KEY_GET_VENDNO;
	}

	@Override
	public RequestParams getParams() {
		// setVENDNO has to run first; otherwise the value added here is still null.
		RequestParams params =  super.getParams();
		params.add(REQ_INPUT_VEND_NO, strVENDNO);
		return params;
	}
	
	
	public void setVENDNO(String vENDNO) {
		strVENDNO = vENDNO;
	}

	
}
