/*
 * Treats a customer id as valid when it is non-null and has at least 8 characters; its content
 * isn't checked.
 */
package tw.com.velnolia.app.ccfapp.utils;

public class CaseValidator {
	public static boolean isValidateCustId(String custId) {
		return custId != null && custId.length() >= 8;
	}
}
