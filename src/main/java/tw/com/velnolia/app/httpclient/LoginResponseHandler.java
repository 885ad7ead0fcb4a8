/*
 * Logs the status code of the loopj answer, and on failure the error too. The response body is
 * never read.
 */
package tw.com.velnolia.app.httpclient;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import tw.com.velnolia.app.utils.LogUtility;

/**
 * Handles the answer to the basic-auth login request; the outcome is only logged.
 */
public class LoginResponseHandler extends AsyncHttpResponseHandler {
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		LogUtility.i(getClass().getName(), "onSuccess", "statusCode:" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode, error);
	}
}
