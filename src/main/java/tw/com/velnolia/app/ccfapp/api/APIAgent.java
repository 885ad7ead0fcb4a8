/*
 * Builds and sends one authenticated call to the server. It also holds the status, error text,
 * alert text and JSON body of the last reply. A new agent copies the member id, password and app
 * version from the application and computes a time-based auth key. Those four values are appended
 * to every parameter set before it is sent. A blocking call fills the reply fields, which the
 * getters then expose. File uploads report through a progress handler instead and leave those
 * fields untouched.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.ToastAgent;
import tw.com.velnolia.app.httpclient.ProgressInfo;
import tw.com.velnolia.app.httpclient.json.ProgressResponseHandler;
import tw.com.velnolia.app.utils.Encrypt;
import tw.com.velnolia.app.utils.LogUtility;

public final class APIAgent {

	// INPUT parameter keys
	public static final String REQ_INPUT_MEMBER_ID = "MEMBER_ID";
	public static final String REQ_INPUT_PWD = "PWD";
	public static final String REQ_INPUT_AUTH_KEY = "AUTH_KEY";
	public static final String REQ_INPUT_APP_VER = "APP_VERSION";
	public static final String REQ_INPUT_API_TYPE = "API_TYPE";

	// RETURN parameter keys
	public static final String RS_KEY_STATUS = "STATUS";
	public static final String RS_KEY_ERROR_MSG = "ERROR_MSG";
	public static final String RS_KEY_ALERT_MSG = "ALERT_MSG";

	static final String codePattern = "@@CT@@YOUR_AUTH_SALT";
	/**
	 * No grouping separators and no leading zeros, so the bucket is written as plain digits, e.g.
	 * 12345 becomes "12345".
	 */
	static final DecimalFormat ctFormat = new DecimalFormat("######");

	static Logger log = new Logger(APIAgent.class);

	private HttpAgent httpclient = new HttpAgent();

	private String memberId;
	private String pwd;
	private String authKey;
	private int appVer;

	private int status;
	private String errorMsg;
	private String alertMsg;
	private JSONObject result;

	private APIAgent() {
		;
	}

	public static APIAgent createAgent(CCFApplication app) {
		APIAgent agent = new APIAgent();
		agent.memberId = app.getMemberId();
		agent.pwd = app.getPwd();
		agent.authKey = genAuthKey(app.getAuthKey());
		agent.appVer = app.getAppVer();
		return agent;
	}

	/**
	 * Adds the offset returned by the application's getAuthKey to the current epoch second. It
	 * then divides by 100, so the key changes only once every 100 seconds. For example, a second
	 * count of 1000050 with an offset of 50 gives 1000100 / 100 = 10001, which is put into the
	 * template and hashed. Because the key is fixed in createAgent, an agent kept longer than that
	 * window still sends its old bucket.
	 */
	private static String genAuthKey(long timegap) {
		// getting second of current time
		long ct_sec = System.currentTimeMillis() / 1000;
		long pCode = (ct_sec + timegap) / 100;
		String code = codePattern.replaceAll("@@CT@@", ctFormat.format(pCode));
		return Encrypt.md5(code);
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public int getAppVer() {
		return appVer;
	}

	public void setAppVer(int appVer) {
		this.appVer = appVer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public void executeByPost(String servicePath, RequestParams params)
			throws JSONException {
		execute(HttpAgent.METHOD.POST, servicePath, params);
	}

	public void executeByGet(String servicePath, RequestParams params)
			throws JSONException {
		execute(HttpAgent.METHOD.GET, servicePath, params);
	}

	/**
	 * The base parameters are added to the caller's params object, so the same object must not be
	 * passed twice or the keys repeat. getInt and getString throw JSONException when a reply lacks
	 * STATUS, ERROR_MSG or ALERT_MSG, and that exception reaches the caller.
	 */
	public void execute(HttpAgent.METHOD method, String servicePath, RequestParams params)
			throws JSONException {
		loadBaseParameters(params);
		result = httpclient.execute(method, servicePath, params);
		// A null reply leaves status and both messages at their values from any earlier call on
		// this agent.
		if (result != null) {
			status = result.getInt(RS_KEY_STATUS);
			errorMsg = result.getString(RS_KEY_ERROR_MSG);
			alertMsg = result.getString(RS_KEY_ALERT_MSG);
		}
	}

	public int getHttpStatus() {
		return httpclient.getStatusCode();
	}

	/**
	 * Runs asynchronously through the progress handler. Server status from an upload is checked
	 * there, not stored in this agent's fields.
	 */
	public void uploadFile(String servicePath, RequestParams params,
			String uploadParamName, File source, ProgressInfo progress) {
		loadBaseParameters(params);
		httpclient.uploadFile(servicePath, params, uploadParamName, source,
				new SyncProgressResponseHandler(progress));
	}

	/**
	 * Called by both execute and uploadFile. The app version is sent as its decimal string.
	 */
	protected void loadBaseParameters(RequestParams params) {

		params.add(REQ_INPUT_MEMBER_ID, memberId);
		params.add(REQ_INPUT_PWD, pwd);
		params.add(REQ_INPUT_AUTH_KEY, authKey);
		params.add(REQ_INPUT_APP_VER, String.valueOf(appVer));
	}

	/**
	 * 
	 * Progress Response Handler
	 * 
	 */
	class SyncProgressResponseHandler extends ProgressResponseHandler {

		public SyncProgressResponseHandler(ProgressInfo progress) {
			super(progress);
		}

		/**
		 * Reads the parsed reply into local variables, so this agent's status fields stay as they
		 * were. The status defaults to success, which means a missing reply causes no failure
		 * handling. If parsing throws partway, the finally block still checks whatever status was
		 * read.
		 */
		@Override
		protected void processResponse(int statusCode, Header[] headers,
				JSONObject response) {
			super.processResponse(statusCode, headers, response);
			// parsing result
			JSONObject result = getResponse();
			int status = Constants.API_STATUS_SUCCESS;
			String errorMsg = null;
			String alertMsg = null;
			if (result != null) {
				try {
					status = result.getInt(RS_KEY_STATUS);
					errorMsg = result.getString(RS_KEY_ERROR_MSG);
					alertMsg = result.getString(RS_KEY_ALERT_MSG);
				} catch (JSONException e) {
					LogUtility.e(getClass().getName(), "processResponse",
							"processing JSONObject failure! ", e);
				} finally {
					// A non-success status ends the upload as failed so anything watching the
					// progress sees it finish. The alert text is preferred over the error text for
					// the toast.
					if (status != Constants.API_STATUS_SUCCESS) {
						progress.setDone(true);
						progress.setProgress(ProgressInfo.PROGRESS_FAIL);
						if (!TextUtils.isEmpty(alertMsg)) {
							ToastAgent.getAgent(null).toast(alertMsg,
									Toast.LENGTH_LONG);
						} else if (!TextUtils.isEmpty(errorMsg)) {
							ToastAgent.getAgent(null).toast(errorMsg,
									Toast.LENGTH_LONG);
						}
					}
				}
			}
		}
	}
}
