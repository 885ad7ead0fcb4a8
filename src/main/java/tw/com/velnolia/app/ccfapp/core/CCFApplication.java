/*
 * Keeps the signed-in member's session in one static AppProfile and mirrors it to private
 * preferences. The SessionInfo getters and setters read and write that profile's fields directly.
 * loadProfile fills the profile from stored strings, and saveProfile writes it back. onCreate
 * records the running instance and installs the crash handler. isAvailable reports whether a
 * member id has been loaded.
 */
package tw.com.velnolia.app.ccfapp.core;

import android.app.Application;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.data.system.SessionInfo;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;
import tw.com.velnolia.app.utils.JSONUtility;

public class CCFApplication extends Application implements SessionInfo {
	Logger log = new Logger(getClass());
	/**
	 * Static, so every instance shares one profile; getProfile creates it lazily.
	 */
	private static AppProfile profile; // 登入使用物件
	/** The running application, which has its context; set in onCreate. */
	private static CCFApplication instance;
	/**
	 * Set only by isAvailable(); loadProfile(true) reads this field as it stands and does not
	 * recompute it.
	 */
	boolean isAvailable = false;
	private static Constants.MEMBER_TYPE memberType;
	/**
	 * These are the same strings as Constants.PREF_KEY_*, so both sets of names refer to the same
	 * stored entries.
	 */
	public static final String PREF_MEMBER_ID = "MEMBER_ID";
	public static final String PREF_PHONE = "USER_PHONE";
	public static final String PREF_USER_NAME = "USER_NAME";
	public static final String PREF_USER_PWD = "USER_PWD";
	public static final String PREF_DEALER_ID = "DEALER_ID";
	public static final String PREF_AUTHKEY = "AUTH_KEY";

	public CCFApplication() {
		super();
		// Creates the profile before any accessor can dereference it.
		getProfile();
	}

	private AppProfile getProfile() {
		// 使用Double Lock取得單一物件
		if (profile == null) {
			// Double-checked creation: the second null test stops two threads that both passed the
			// first test from each creating a profile.
			synchronized (AppProfile.class) {
				if (profile == null) {
					profile = new AppProfile();
				}
			}
		}
		return profile;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getCCFApplication returns null until this line has run.
		instance = this;
		// The handler captures the current default handler when it is built, so after its own
		// reporting a crash still reaches that earlier handler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(null));
	}

	public static CCFApplication getCCFApplication() {
		return instance;
	}

	@Override
	public String getMemberId() {
		return profile.memberId;
	}

	@Override
	public void setMemberId(String memberId) {
		profile.memberId = memberId;
	}

	@Override
	public String getPwd() {
		return profile.pwd;
	}

	@Override
	public void setPwd(String pwd) {
		profile.pwd = pwd;
	}

	@Override
	public long getAuthKey() {
		return profile.authKey;
	}

	@Override
	public void setAuthKey(long authKey) {
		profile.authKey = authKey;
	}

	@Override
	public int getAppVer() {
		return profile.appVer;
	}

	@Override
	public void setAppVer(int appVer) {
		profile.appVer = appVer;
	}

	/**
	 * These string getters turn null into "", unlike getMemberId and getPwd, which can return
	 * null.
	 */
	public String getDealerId() {
		return (profile.dealerId != null) ? profile.dealerId : "";
	}

	public void setDealerId(String dealerId) {
		profile.dealerId = dealerId;
	}

	public String getUserName() {
		return (profile.userName != null) ? profile.userName : "";
	}

	public void setUserName(String userName) {
		profile.userName = userName;
	}

	public String getPhoneNo() {
		return (profile.phoneNo != null) ? profile.phoneNo : "";
	}

	public void setPhoneNo(String phoneNo) {
		profile.phoneNo = phoneNo;
	}
	
	/**
	 * Member type is kept only in memory; neither loadProfile nor saveProfile stores it.
	 */
	public Constants.MEMBER_TYPE getMEMBER_TYPE() {
		return profile.memberType;
	}
	
	public void setMEMBERTYPE(Constants.MEMBER_TYPE memberType) {
		profile.memberType = memberType;
	}
	
	public void loadProfile() {
		loadProfile(false);
	}

	/**
	 * With ck false it always loads; with ck true it loads only when the isAvailable field is
	 * already true, so call isAvailable() first.
	 */
	public void loadProfile(boolean ck) {
		if (ck != true || (ck == true && isAvailable)) {
			PrivatePreferenceManager prefMgr = PrivatePreferenceManager.getInstance();
			getProfile();
			profile.appVer = CCFUtility.checkAppVer(getApplicationContext());
			// A missing key yields null, because null is passed as the default.
			profile.dealerId = prefMgr.getPreference(PREF_DEALER_ID, null, this.getApplicationContext());
			profile.memberId = prefMgr.getPreference(PREF_MEMBER_ID, null, this.getApplicationContext());
			profile.phoneNo = prefMgr.getPreference(PREF_PHONE, null, this.getApplicationContext());
			profile.pwd = prefMgr.getPreference(PREF_USER_PWD, null, this.getApplicationContext());
			profile.userName = prefMgr.getPreference(PREF_USER_NAME, null, this.getApplicationContext());
			String authKey = prefMgr.getPreference(PREF_AUTHKEY, null, this.getApplicationContext());
			// The auth key is stored as decimal text, and only an optional minus sign followed by
			// digits is parsed; any other value leaves the current authKey unchanged. A digit
			// string too long for a long still matches, and Long.parseLong then throws
			// NumberFormatException.
			if (authKey != null && authKey.matches("(\\-)?\\d+")) {
				profile.authKey = Long.parseLong(authKey);
			}
		}
	}

	/**
	 * Writes six keys in one savePreference call. authKey goes out as String.valueOf, so -42
	 * becomes "-42", which loadProfile's pattern accepts. appVer is not saved because loadProfile
	 * recomputes it.
	 */
	public void saveProfile() {
		getProfile();
		PrivatePreferenceManager prefMgr = PrivatePreferenceManager.getInstance();
		HashMap<String,String> datas = new HashMap<String,String>();
		datas.put(PREF_MEMBER_ID, profile.memberId);
		datas.put(PREF_PHONE, profile.phoneNo);
		datas.put(PREF_USER_NAME, profile.userName);
		datas.put(PREF_USER_PWD, profile.pwd);
		datas.put(PREF_DEALER_ID, profile.dealerId);
		datas.put(PREF_AUTHKEY, String.valueOf(profile.authKey));
		prefMgr.savePreference(datas, this.getApplicationContext());
	}

	/**
	 * The result latches: once a non-empty memberId has been seen, this returns true even if
	 * memberId is later cleared.
	 */
	public boolean isAvailable() {
		if (!isAvailable) {
			if (profile != null) {
				if (!TextUtils.isEmpty(profile.memberId)) {
					isAvailable = true;
				}
			} else {
				isAvailable = false;
			}
		}
		return isAvailable;
	}

	static class AppProfile {
		@Override
		public String toString() {
			// Serialises the profile with JSONUtility; if that throws, the exception message is
			// returned instead.
			String s;
			try {
				s = JSONUtility.convertToJSON(this);
			} catch (JSONException e) {
				s = e.getMessage();
			}
			return s;
		}

		private String memberId;
		private String pwd;
		private String dealerId;
		private String userName;
		private String phoneNo;
		private Constants.MEMBER_TYPE memberType;
		private long authKey;
		private int appVer;
	}

}
