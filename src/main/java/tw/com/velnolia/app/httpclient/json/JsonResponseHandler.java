/*
 * Collects a JSON response from the loopj client into one JSONObject, plus a status code that
 * callers read through getStatusCode. Success and failure callbacks funnel into processSuccess or
 * processFailure, and array or plain-string bodies are first wrapped in an object under one of the
 * RS_KEY constants. Only the success path stores the body, through processResponse, which
 * subclasses override while calling up so the content is still kept.
 */
package tw.com.velnolia.app.httpclient.json;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.httpclient.HttpResponseHandler;
import tw.com.velnolia.app.httpclient.Utils;
import tw.com.velnolia.app.utils.LogUtility;

public class JsonResponseHandler extends JsonHttpResponseHandler implements HttpResponseHandler {
	private static final boolean responseActiveSuper = false;
	
	public static final String RS_KEY_ERROR_RESPONSE = "ERROR_RESPONSE";
	public static final String RS_KEY_ERROR_RESPONSE_ARRAY = "ERROR_RESPONSE_ARRAY";
	
	public static final String RS_KEY_RESPONSE = "RESPONSE";
	public static final String RS_KEY_RESPONSE_ARRAY = "RESPONSE_ARRAY";
	
	/**
	 * Set only in processResponse; it stays null after a failure or before any success.
	 */
	private JSONObject respContent;
	
	/**
	 * Starts as in-process (1) and is overwritten by the first callback, so 1 means no reply has
	 * been handled yet.
	 */
	protected int statusCode = STATUS_CODE_INPROCESS;

	/**
	 * A status of 0 is stored as STATUS_CODE_UNKNOWN (-1); the error body is only logged, not
	 * kept.
	 */
	protected void processFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse){
		if (statusCode == 0) {
			statusCode = STATUS_CODE_UNKNOWN;
		}
		this.statusCode = statusCode;
		LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers) + "\n errorResponse:" + errorResponse, error);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
		processFailure(statusCode, headers, error, errorResponse);
	};

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
		// Wraps the plain-text body so processFailure can log it like a JSON error; if wrapping
		// fails, the raw status is stored without the 0 to -1 mapping.
		try {
			JSONObject response = convertFailureResponstContent(responseString);
			processFailure(statusCode, headers, error, response);
		} catch (JSONException e) {
			LogUtility.e(getClass().getName(), "onFailure", "process errorResponse in JSONArray", e);
			this.statusCode = statusCode;
			LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers) + "\n responseString:" + responseString, error);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
		try {
			JSONObject response = convertFailureResponstContent(errorResponse);
			processFailure(statusCode, headers, error, response);
		} catch (JSONException e) {
			LogUtility.e(getClass().getName(), "onFailure", "process errorResponse in JSONArray", e);
			this.statusCode = statusCode;
			LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers) + "\n errorResponse:" + errorResponse, error);
		}
	}

	/**
	 * An error body [1,2] becomes {"ERROR_RESPONSE_ARRAY":[1,2]}.
	 */
	protected JSONObject convertFailureResponstContent(JSONArray errorResponse) throws JSONException {
		JSONObject response = new JSONObject();
		response.put(RS_KEY_ERROR_RESPONSE_ARRAY, errorResponse);
		return response;
	}

	/**
	 * JSONObject.quote adds surrounding quotes and escapes, so a body ok is stored as the string
	 * "ok" including its quote marks.
	 */
	protected JSONObject convertFailureResponstContent(String responseString) throws JSONException {
		JSONObject response = new JSONObject();
		response.put(RS_KEY_ERROR_RESPONSE, JSONObject.quote(responseString));
		return response;
	}

	/**
	 * Applies the same 0 to -1 mapping as processFailure, then hands the mapped code to
	 * processResponse.
	 */
	protected void processSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (statusCode == 0) {
			statusCode = STATUS_CODE_UNKNOWN;
		}
		this.statusCode = statusCode;
		processResponse(statusCode, headers, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		processSuccess(statusCode, headers, response);
	}

	/**
	 * A top-level array body ends up under RS_KEY_RESPONSE_ARRAY; on a JSONException the raw
	 * status is kept and no content is stored.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray responseJSA) {
		try {
			JSONObject response = convertSuccessResponstContent(responseJSA);
			processSuccess(statusCode, headers, response);
		} catch (JSONException e) {
			this.statusCode = statusCode;
			LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers), e);
			LogUtility.e(getClass().getName(), "onSuccess", "process Response in JSONArray", e);
		}
	}
	/**
	 * A non-JSON body is stored quoted under RS_KEY_RESPONSE; a JSONException leaves the content
	 * unset and keeps the raw status.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			Log.d("test","responseString:"+responseString);
			JSONObject response = convertSuccessResponstContent(responseString);
			processSuccess(statusCode, headers, response);
		} catch (JSONException e) {
			this.statusCode = statusCode;
			LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:" + Utils.headerToString(headers), e);
			LogUtility.e(getClass().getName(), "onSuccess", "process Response in responseString", e);
		}
	}

	protected JSONObject convertSuccessResponstContent(JSONArray responseArray) throws JSONException {
		Log.d("test","responseString3:"+responseArray);
		JSONObject response = new JSONObject();
		response.put(RS_KEY_RESPONSE_ARRAY, responseArray);
		return response;
	}

	protected JSONObject convertSuccessResponstContent(String responseString) throws JSONException {
		Log.d("test","responseString2:"+responseString);
		JSONObject response = new JSONObject();
		response.put(RS_KEY_RESPONSE, JSONObject.quote(responseString));
		return response;
	}
	public JSONObject getResponse(){
		return respContent;
	}
	/**
	 * Stores the content for every status; only a 200 also runs the serialization check, whose
	 * failure is logged and not rethrown.
	 */
	protected void processResponse(int statusCode, Header[] headers, JSONObject response) {
		this.respContent = response;
		if (statusCode == HttpStatus.SC_OK) {
			getCharset();
			try{
				response.toString();
			}catch(Exception e){
				LogUtility.e(getClass().getName(), "onSuccess", "check content failure\n response:" + response, e);
			}
		}
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}
}
