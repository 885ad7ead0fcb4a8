/*
 * Sends GET and POST requests through an HttpClientAgent bound to one service host. Before each
 * request it sets the handler to the synchronous or asynchronous mode chosen at construction, then
 * keeps the returned request handle and the handler in fields.
 */
package tw.com.velnolia.app.ccfapp.httpclient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import tw.com.velnolia.app.httpclient.HttpClientAgent;
import tw.com.velnolia.app.httpclient.HttpResponseHandler;

public class HttpClient {

	
	protected String ServiceHost = "http://203.0.113.10:82";
	protected boolean baseOnSync = false;
	protected RequestHandle request = null;
	protected AsyncHttpResponseHandler response = null;
	protected HttpClientAgent agent = null;
	
	public HttpClient(String serviceHost, boolean is_sync){
		
		ServiceHost = serviceHost;
		baseOnSync = is_sync;
		agent = new HttpClientAgent(ServiceHost);
	}
	
	public int doPost(String servicePath, RequestParams params, TextHttpResponseHandler response){

		// Set before the agent is called so the handler already has the chosen mode when the
		// request is made.
		response.setUseSynchronousMode(baseOnSync);
		request = agent.doPost(servicePath, params, response);
		this.response = response;
		// A status code is read only from an HttpResponseHandler; any other handler type yields
		// STATUS_CODE_UNKNOWN.
		return (this.response instanceof HttpResponseHandler)?((HttpResponseHandler)this.response).getStatusCode():HttpResponseHandler.STATUS_CODE_UNKNOWN;
	}
	
	public int doGet(String servicePath, RequestParams params, TextHttpResponseHandler response){

		response.setUseSynchronousMode(baseOnSync);
		// Each call replaces the previous request handle and handler, so only the latest one is
		// kept.
		request = agent.doGet(servicePath, params, response);
		this.response = response;
		return (this.response instanceof HttpResponseHandler)?((HttpResponseHandler)this.response).getStatusCode():HttpResponseHandler.STATUS_CODE_UNKNOWN;
	}
	
}
