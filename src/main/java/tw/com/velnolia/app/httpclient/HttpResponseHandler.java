/*
 * Exposes a handler's status code, with reserved values for unknown, cancelled and in-progress
 * states.
 */
package tw.com.velnolia.app.httpclient;

public interface HttpResponseHandler {
	public static final int STATUS_CODE_UNKNOWN = -1;
	public static final int STATUS_CODE_CANCELLED = 99;
	public static final int STATUS_CODE_INPROCESS = 1;
	/**
	 * 取得回應代碼
	 * @return
	 */
	public int getStatusCode();
}
