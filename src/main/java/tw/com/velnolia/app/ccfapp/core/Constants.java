/*
 * App-wide constants: build flags, image-retention and storage thresholds, preference keys, member
 * types, API status codes, the server host and upload image settings.
 */
package tw.com.velnolia.app.ccfapp.core;

public class Constants {
	public static final boolean DEV_MODE = false;
	/**
	 * PROD is always the inverse of DEV_MODE.
	 */
	public static final boolean PROD = !DEV_MODE;

	/**
	 * FileControl.checkFileSizeEnough keeps 14 days of images when free space is above 200 MB, 7
	 * days between 50 and 200 MB, and 1 day below 50 MB.
	 */
	public static final int CLEAN_OVERDUE_IMG_KEEPDAYS = 14; // keep 大於此天數影像檔刪除
	public static final int CLEAN_OVERDUE_IMG_KEEPDAYS_LESS_SUGGEST = 7; // keep
																			// 小於建議值的週期
	public static final int CLEAN_OVERDUE_IMG_IN_HOUR = 7; // delete last n
															// hour file

	public static final String APP_ALIAS = "SampleCo";

	public static final String PREF_KEY_GCM_REG_ID = "gcm_regId";
	/**
	 * The same strings as CCFApplication.PREF_*, so both refer to the same stored entries.
	 */
	public static final String PREF_KEY_DEALER_ID = "DEALER_ID";
	public static final String PREF_KEY_MEMBER_ID = "MEMBER_ID";
	public static final String PREF_KEY_PHONE = "USER_PHONE";
	public static final String PREF_KEY_USER_NAME = "USER_NAME";
	public static final String PREF_KEY_USER_PWD = "USER_PWD";
	public static final String PREF_KEY_AUTHKEY = "AUTH_KEY";
	public static final String PREF_ALERT_UPD_TIME = "ALERT_UPD_TIME";
	public static final String PREF_IS_SEND_ERR = "IS_SEND_ERR";
	public static final String PREF_KEY_IS_CCFUSER = "IS_CCFUSER";
	public static final String PREF_KEY_IS_HQ = "IS_HQ";

	public enum MEMBER_TYPE {
		GENERAL, HQ, CCFUSER
	};
	
	/**
	 * Status codes that API responses are compared against.
	 */
	public static final int API_STATUS_SUCCESS = 1; // 成功
	public static final int API_STATUS_LOGON_FAIL = 2; // 登入失敗
	public static final int API_STATUS_NONAUTH = 3; // 權限不足
	public static final int API_STATUS_OTHER_CAUSE = 4; // 其他原因

	/**
	 * Not final, so the host can be reassigned at runtime.
	 */
	public static String AppServerHost = "https://app.sampleco.example";

	public static final int UPLOAD_OPTIONS_GOOD_IMAGE_WIDTH = 2048;
	public static final int UPLOAD_OPTIONS_GOOD_IMAGE_HEIGHT = 1536;
	public static final String DEFAULT_CAPTURE_TYPE_IMG = "jpg";
	public static final int UPLOAD_OPTIONS_IMAGE_QUALITY = 50;

	/**
	 * 200 × 1048576 = 209,715,200 bytes fits in an int; it is compared with the long free-space
	 * value.
	 */
	public static final int INERNAL_MEMORY_SIZE_SUGGEST = 200 * 1048576; // 200MB
	public static final int INERNAL_MEMORY_SIZE_LIMIT = 50 * 1048576; // 50MB

	public static final boolean OUTPUT_DEBUG_LOG = false;

	public static String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID"; // Place here your
																// Google project
																// id

}
