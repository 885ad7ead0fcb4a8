/*
 * Request for the GET_VNO call. The caller sets a vendor number and an ORI_VNO value, and
 * getParams appends both, under the keys VENDNO and ORI_VNO, to the parameters built by the base
 * class.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class GetVNORequest extends APIRequest {

	public final static String RS_KEY_GET_VNO = "GET_VNO";
	
	public final static String REQ_INPUT_VEND_NO = "VENDNO";
	public final static String REQ_INPUT_ORI_VNO = "ORI_VNO";
	

	private String strVENDNO;
	private String strORI_VNO;
	
	
	
	public GetVNORequest(Application context) {
		super(context);
		
		apiType = RS_KEY_GET_VNO;
	}

	@Override
	public RequestParams getParams() {
		// Both fields are added after the base parameters; a setter that was never called leaves
		// its field null here.
		RequestParams params =  super.getParams();
		params.add(REQ_INPUT_VEND_NO, strVENDNO);
		params.add(REQ_INPUT_ORI_VNO, strORI_VNO);
		return params;
	}
	
	
	public void setVENDNO(String vENDNO) {
		strVENDNO = vENDNO;
	}

	public void setORI_VNO(String oRI_VNO) {
		strORI_VNO = oRI_VNO;
	}
	
}
