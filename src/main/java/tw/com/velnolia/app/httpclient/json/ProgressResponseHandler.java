/*
 * Mirrors a JSON request's outcome into a ProgressInfo: download progress as a percentage,
 * PROGRESS_FAIL on any failure, and done plus maximum progress on a 200. Each override updates the
 * progress object and then defers to JsonResponseHandler, so status and stored content behave as
 * in the parent.
 */
package tw.com.velnolia.app.httpclient.json;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.velnolia.app.httpclient.ProgressInfo;
import tw.com.velnolia.app.utils.LogUtility;

public class ProgressResponseHandler extends JsonResponseHandler {
	protected ProgressInfo progress;

	public ProgressResponseHandler(ProgressInfo progress) {
		super();
		this.progress = progress;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
		// The failure callbacks set only PROGRESS_FAIL and leave the done flag untouched.
		progress.setProgress(ProgressInfo.PROGRESS_FAIL);
		super.onFailure(statusCode, headers, error, errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
		progress.setProgress(ProgressInfo.PROGRESS_FAIL);
		super.onFailure(statusCode, headers, responseString, error);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		progress.setProgress(ProgressInfo.PROGRESS_FAIL);
		super.onFailure(statusCode, headers, error, errorResponse);
	}

	/**
	 * Integer percentage: 50 of 200 bytes gives 25; with length 0 the float division gives
	 * infinity or NaN, which Math.round turns into Integer.MAX_VALUE or 0.
	 */
	@Override
	public void onProgress(int position, int length) {
		super.onProgress(position, length);
		progress.setProgress(Math.round((float) position / length * 100));
	}

	/**
	 * The finally block runs even after the early return, so the parent still stores the response
	 * on success; a non-200 status marks the progress done and failed.
	 */
	@Override
	protected void processResponse(int statusCode, Header[] headers, JSONObject response) {
		try {
			if (statusCode == HttpStatus.SC_OK) {
				try {
					progress.setDone(true);
					progress.setProgress(progress.getMaxProgress());
					return;
				} catch (Exception e) {
					LogUtility.e(getClass().getName(), "onSuccess", "check content failure", e);
				}
			}
			progress.setDone(true);
			progress.setProgress(ProgressInfo.PROGRESS_FAIL);
		}finally{
			super.processResponse(statusCode, headers, response);
		}
	}

}
