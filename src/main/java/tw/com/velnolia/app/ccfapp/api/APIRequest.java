/*
 * Base for every call to the CCF service endpoint. The constructor normalizes the service path and
 * creates an APIAgent, which fixes the auth key at construction time. Subclasses set apiType and
 * override getParams, starting from the super result so API_TYPE is always included. executeAPI
 * builds fresh parameters, sends them through the agent and returns the parsed reply.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.utils.Logger;

/**
 * Abstract Class: APIRequest.java
 */
public abstract class APIRequest {

	public static final String API_SERVICE = "/CCFAPI.aspx";

	public static final String REQ_INPUT_CASE_ID = "CASE_ID";

	protected Logger log = new Logger(getClass());
	
	private String servicePath;
	protected APIAgent agent;
	protected String apiType;
	protected HttpAgent.METHOD method;

	public APIRequest(Application context) {
		this(API_SERVICE, context);
	}

	/**
	 * A path without a leading slash gets one, e.g. "CCFAPI.aspx" becomes "/CCFAPI.aspx". The
	 * context must be a CCFApplication or the cast throws ClassCastException. Requests use POST
	 * unless executeAPI is given another method.
	 */
	public APIRequest(String servicePath, Application context) {
		this.servicePath = servicePath.startsWith("/") ? servicePath : "/"
				+ servicePath;
		agent = APIAgent.createAgent((CCFApplication)context);
		method = HttpAgent.METHOD.POST;
	}
	
	/**
	 * You should override this method in your inherited subclass.
	 */
	public RequestParams getParams() {
		// A new object on each call, so the agent's base parameters are never added twice across
		// executions.
		RequestParams params = new RequestParams();
		params.add(APIAgent.REQ_INPUT_API_TYPE, apiType);
		return params;
	}

	public final JSONObject executeAPI() throws JSONException {

		return executeAPI(method);
		
	}

	/**
	 * Uses the method argument, not the method field.
	 */
	public final JSONObject executeAPI(HttpAgent.METHOD method) throws JSONException {

		agent.execute(method, servicePath, this.getParams());
		return agent.getResult();
		
	}

	public final APIAgent getAgent() {
		return agent;
	}

	protected String getServicePath() {
		return servicePath;
	}

}
