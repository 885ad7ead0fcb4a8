/*
 * Copies the session fields out of the application when built with it, so later changes there do
 * not alter this object. The empty constructor leaves every field null or 0, and the interface
 * setters fill the session fields.
 */
package tw.com.velnolia.app.ccfapp.data.system;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;

/**
 * A copy of the login session that travels to the service in a MarkMessage.
 */
public class SessionData implements SessionInfo {
	private String memberId;
	private long authKey;
	private int appVer;
	private String pwd;
	private String userName;
	private String dealerId;
	private String phoneNum;

	public SessionData() {
	}

	/**
	 * A snapshot: each value is read once, here.
	 */
	public SessionData(CCFApplication app) {
		memberId = app.getMemberId();
		authKey = app.getAuthKey();
		appVer = app.getAppVer();
		pwd = app.getPwd();
		userName = app.getUserName();
		dealerId = app.getDealerId();
		phoneNum = app.getPhoneNo();
	}

	@Override
	public String getMemberId() {
		return memberId;
	}

	@Override
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@Override
	public long getAuthKey() {
		return authKey;
	}

	@Override
	public void setAuthKey(long authKey) {
		this.authKey = authKey;
	}

	@Override
	public int getAppVer() {
		return appVer;
	}

	@Override
	public void setAppVer(int appVer) {
		this.appVer = appVer;
	}

	@Override
	public String getPwd() {
		return pwd;
	}

	@Override
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * User name, dealer id and phone number have no setters, so only the application constructor
	 * fills them.
	 */
	public String getUserName() {
		return userName;
	}

	public String getDealerId() {
		return dealerId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
