/*
 * Wraps the loopj async and sync HTTP clients behind one base URL taken from a Config object. Each
 * request call picks the client from the handler's synchronous-mode flag, creates it lazily with
 * the config's SSL and port settings, and records the returned handle in a shared field. Login,
 * cookies and uploads all go through these same two clients, so setCookie needs both already
 * created.
 */
package tw.com.velnolia.app.httpclient;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.BasicClientCookie;

import tw.com.velnolia.app.utils.LogUtility;

public class HttpClientAgent {
	/**
	 * Name and value pair that setCookie turns into a version 1 cookie.
	 */
	public class HttpClientCookie {
		String name;
		String value;

		public HttpClientCookie(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private Config config;
	/**
	 * Path given to every cookie in setCookie; the request methods take their own path parameter
	 * and do not read this field.
	 */
	private String servicePath;
	/**
	 * Handle of the latest doPost or doGet call; each call overwrites it.
	 */
	private RequestHandle request;

	private AsyncHttpClient asyncHttpClient;
	private SyncHttpClient syncHttpClient;

	public static final int UPLOAD_SAMPLE_INPUTSTREAM = 0;
	public static final int UPLOAD_SAMPLE_FILE = 1;
	public static final int UPLOAD_SAMPLE_BYTEARRAY = 2;

	public HttpClientAgent(Config config) {
		this.config = config;
	}

	public HttpClientAgent(String baseURL) {
		this(new Config(baseURL));
	}

	/**
	 * The constructor blocks until the synchronous login request has finished.
	 */
	public HttpClientAgent(String baseURL, String authService, String userName, String password) {
		this(baseURL);
		login(authService, userName, password);
	}

	/**
	 * Creates only the client for the requested mode, and only once; later calls reuse it, so
	 * changes to config's SSL or port fields after creation don't reach that client.
	 */
	private void checkHttpClient(boolean sync) {
		if (!sync && asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient(config.omittingVerifySSLMode, config.basePort, config.sslPort);
		} else if (sync && syncHttpClient == null) {
			syncHttpClient = new SyncHttpClient(config.omittingVerifySSLMode, config.basePort, config.sslPort);
		}
	}

	/**
	 * Basic auth is set on the sync client, so it stays on for every later synchronous request
	 * made through this agent; the GET blocks until the response is handled.
	 */
	public void login(String authService, String userName, String password) {
		checkHttpClient(true);
		syncHttpClient.setBasicAuth(userName, password);
		syncHttpClient.get(getAbsoluteUrl(authService), new LoginResponseHandler());
	}

	/**
	 * Both clients must already exist, because both get the same persistent store; each cookie
	 * takes config.domain and the current servicePath field.
	 */
	public void setCookie(Activity context, HttpClientCookie[] cookies) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);

		syncHttpClient.setCookieStore(myCookieStore);
		asyncHttpClient.setCookieStore(myCookieStore);
		for (HttpClientCookie cookie : cookies) {
			BasicClientCookie newCookie = new BasicClientCookie(cookie.name, cookie.value);
			newCookie.setVersion(1);
			newCookie.setDomain(config.domain);
			newCookie.setPath(servicePath);
			myCookieStore.addCookie(newCookie);
		}
	}

	/**
	 * source[0] holds the payload, cast according to uploadType, and an optional source[1] names
	 * the file for the stream and byte-array cases: BYTEARRAY with bytes and "a.jpg" posts the
	 * bytes as a.jpg, and without source[1] they go as upload_file. Returns false for an unknown
	 * type or a missing file, and then sends nothing.
	 */
	public boolean upload(String servicePath, RequestParams params, AsyncHttpResponseHandler handler, int uploadType, String paramName, Object... source) {
		// Creates the sync client whatever the mode; doPost still picks the client from the
		// handler.
		checkHttpClient(true);
		InputStream myInputStream;
		File myFile;
		byte myByteArray[];
		String fileName = "upload_file";
		switch (uploadType) {
		case UPLOAD_SAMPLE_INPUTSTREAM:
			myInputStream = (InputStream) source[0];
			if (source.length > 1) {
				fileName = source[1].toString();
			}
			params.put(paramName, myInputStream, fileName);
			doPost(servicePath, params, handler);
			return true;
		case UPLOAD_SAMPLE_FILE:
			myFile = (File) source[0];
			try {
				params.put(paramName, myFile);
				doPost(servicePath, params, handler);
				return true;

			} catch (FileNotFoundException e) {
				LogUtility.e(HttpClientAgent.class.getName(), "uploadSample", "try to upload fail!", e);
				return false;
			}
		case UPLOAD_SAMPLE_BYTEARRAY:
			myByteArray = (byte[]) source[0];
			if (source.length > 1) {
				fileName = source[1].toString();
			}
			params.put(paramName, new ByteArrayInputStream(myByteArray), fileName);
			doPost(servicePath, params, handler);
			return true;
		default:
			return false;
		}
	}

	public RequestHandle doPost(String servicePath, RequestParams params, AsyncHttpResponseHandler handler) {
		// Creating the client first lets the branch below use it without a null check.
		checkHttpClient(handler.getUseSynchronousMode());
		if (handler.getUseSynchronousMode()) {
			// Timeouts are in milliseconds, so each is 30 seconds.
			syncHttpClient.setTimeout(30000);
			syncHttpClient.setMaxConnections(3);
			syncHttpClient.setConnectTimeout(30000);
			request = syncHttpClient.post(getAbsoluteUrl(servicePath),params, handler);
		} else {
			asyncHttpClient.setTimeout(30000);
			asyncHttpClient.setMaxConnections(3);
			asyncHttpClient.setConnectTimeout(30000);
			// These retry settings are static, so they apply to every AsyncHttpClient in the
			// process, not only to this agent's client.
			AsyncHttpClient.allowRetryExceptionClass(IOException.class);
			AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
			AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
			request = asyncHttpClient.post(getAbsoluteUrl(servicePath), params, handler);
		}
		LogUtility.d(getClass().getName(), "HttpClientAgent_doPost", request.toString());
		return request;
	}

	public RequestHandle doGet(String servicePath, RequestParams params, AsyncHttpResponseHandler handler) {
		checkHttpClient(handler.getUseSynchronousMode());
		if (handler.getUseSynchronousMode()) {
			request = syncHttpClient.get(getAbsoluteUrl(servicePath), params, handler);
		} else {
			request = asyncHttpClient.get(getAbsoluteUrl(servicePath), params, handler);
		}
		return request;
	}

	private String getAbsoluteUrl(String relativeUrl) {
		return new StringBuilder().append(config.baseURL).append(relativeUrl).toString();
	}

	/*
	 * getter setter
	 */
	public String getBaseURL() {
		return config.baseURL;
	}

	public void setBaseURL(String baseURL) {
		config.baseURL = baseURL;
	}

	public String getDomain() {
		return config.domain;
	}

	public void setDomain(String domain) {
		config.domain = domain;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public RequestHandle getRequestHandle() {
		return request;
	}
}
