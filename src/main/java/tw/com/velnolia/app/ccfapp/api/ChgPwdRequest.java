/*
 * Changes the password by sending the original and new passwords under the CHANGEPWD type. The
 * one-argument constructor leaves both values null.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

public class ChgPwdRequest extends APIRequest {

	public static final String API_TYPE = "CHANGEPWD";

	public static final String REQ_INPUT_ORI_PWD = "ORI_PWD";
	public static final String REQ_INPUT_NEW_PWD = "NEW_PWD";

	public static final String RS_KEY_CHANGEPWD = "CHANGEPWD";

	// request params
	private String oriPwd;
	private String newPwd;

	public ChgPwdRequest(Application context) {
		super(context);
		apiType = API_TYPE;
	}

	public ChgPwdRequest(Application context, String oPwd, String nPwd) {
		this(context);
		oriPwd = oPwd;
		newPwd = nPwd;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.add(REQ_INPUT_ORI_PWD, oriPwd);
		params.add(REQ_INPUT_NEW_PWD, newPwd);
		return params;
	}

}
