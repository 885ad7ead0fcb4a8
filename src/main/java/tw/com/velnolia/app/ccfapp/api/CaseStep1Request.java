/*
 * Starts a case by sending a customer id and three vendor-related fields under the CASE_STEP1
 * type. The five-argument constructor sets all four values. Through the one-argument constructor,
 * only custId can be set afterwards, so the other three stay null.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class CaseStep1Request extends APIRequest {

	public static final String REQ_INPUT_CUST_ID = "CUSTIDNO";
	public static final String REQ_INPUT_VENDNO = "VENDNO";
	public static final String REQ_INPUT_VNO = "VNO";
	public static final String REQ_INPUT_VNO2 = "VNO2";

	public static final String RS_KEY_CASE_ID = "CASE_ID";

	// request params
	private String custId;
	private String vendno;
	private String vno;
	private String vno2;

	public CaseStep1Request(Application context) {
		super(context);
		apiType = "CASE_STEP1";
	}

	public CaseStep1Request(Application context, String custId,
			String vendno, String vno, String vno2) {
		this(context);
		this.custId = custId;
		this.vendno = vendno;
		this.vno = vno;
		this.vno2 = vno2;		
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// The values are added as held, so unset fields are passed on as null.
		params.add(REQ_INPUT_CUST_ID, custId);
		params.add(REQ_INPUT_VENDNO, vendno);
		params.add(REQ_INPUT_VNO, vno);
		params.add(REQ_INPUT_VNO2, vno2);
		return params;
	}

}
