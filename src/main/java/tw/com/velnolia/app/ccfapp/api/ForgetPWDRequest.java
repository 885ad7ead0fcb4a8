/*
 * Builds the parameters for the password-reset call. The constructor tags the request with the
 * FORGET_PWD type, and getParams adds the vendor number and mobile number, set earlier through the
 * two setters, to the parameters the base class supplies.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

import tw.com.velnolia.app.ccfapp.utils.Logger;

public class ForgetPWDRequest extends APIRequest {

	public final static String RS_KEY_FORGET_PWD = "FORGET_PWD";
	
	
	public final static String REQ_INPUT_VENDNO = "VENDNO";
	public final static String REQ_INPUT_MOBILE_NO = "MOBILE_NO";
		

	private String strVENDNO;
	private String strMOBILE_NO;
	
	Logger log = new Logger(getClass());

	
	public ForgetPWDRequest(Application context) {
		super(context);
		
		apiType = RS_KEY_FORGET_PWD;
	}

	@Override
	public RequestParams getParams() {
		// Both setters should run before this call; a field never set is still null when it is
		// added here.
		RequestParams params =  super.getParams();
		params.add(REQ_INPUT_VENDNO, strVENDNO);
		params.add(REQ_INPUT_MOBILE_NO, strMOBILE_NO);
		return params;
	}


	public void setVENDNO(String vENDNO) {
		strVENDNO = vENDNO;
	}



	public void setMOBILE_NO(String mOBILE_NO) {
		strMOBILE_NO = mOBILE_NO;
	}



	
	
}
