/*
 * Sends the same CASE_ID parameter as the step 3 request but with the CASE_RESEND API type.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

public class CaseResendRequest extends CaseStep3Request {

	public CaseResendRequest(Application context) {
		super(context);
		apiType = "CASE_RESEND";
	}
	
}
