/*
 * Response handler that only logs outcomes: failures at error level with the throwable, successes
 * at info level, each with the status code and headers. The response body is ignored in both
 * cases.
 */
package tw.com.velnolia.app.httpclient;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import tw.com.velnolia.app.utils.LogUtility;

public class DebugResponseHandler extends AsyncHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers), error);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		LogUtility.i(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers));
	}
}
