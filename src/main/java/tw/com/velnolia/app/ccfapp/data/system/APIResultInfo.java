/*
 * Plain bean with getters and setters only; it does no parsing itself.
 */
package tw.com.velnolia.app.ccfapp.data.system;

/**
 * The outcome of one API call: its STATUS, ALERT_MSG, ERROR_MSG and the result content as JSON
 * text (the value under resultKey when one is named, else the whole answer).
 */
public class APIResultInfo {
	/**
	 * Compared against the Constants statuses, as in CCFUtility.isAvailableAPIStatus.
	 */
	private int status;
	private String alertMsg;
	private String errorMsg;
	/**
	 * Null means resultContent holds the whole answer.
	 */
	private String resultKey;
	private String resultContent;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setResultKey(String resultKey) {
		this.resultKey = resultKey;
	}

	public String getResultContent() {
		return resultContent;
	}

	public void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}
}
