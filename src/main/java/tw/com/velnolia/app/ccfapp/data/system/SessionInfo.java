/*
 * Holds one session's values: an auth key, member id, app version and password, each with a getter
 * and setter.
 */
package tw.com.velnolia.app.ccfapp.data.system;

public interface SessionInfo {

	public long getAuthKey();

	public String getMemberId();

	public int getAppVer();

	public String getPwd();

	public void setPwd(String pwd);

	public void setAuthKey(long authKey);

	public void setMemberId(String memberId);

	public void setAppVer(int appVer);


}
