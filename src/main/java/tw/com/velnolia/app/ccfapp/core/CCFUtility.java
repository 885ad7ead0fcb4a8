/*
 * Static helpers: the installed app version, and a range check on API status codes.
 */
package tw.com.velnolia.app.ccfapp.core;

import android.content.Context;
import android.content.pm.PackageManager;

public class CCFUtility {

	/**
	 * The package's versionCode, or 0 when the package cannot be read.
	 */
	public static int checkAppVer(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A 0 here is never a real versionCode, so callers can tell the failure apart.
			return 0;
		}
	}

	/**
	 * True for the API statuses of Constants (success, logon failure, not authorised, other
	 * cause); APIExecutorHandler tells them apart.
	 */
	public static boolean isAvailableAPIStatus(int status) {
		// Any integer between the two bounds passes, so every code in between must be a valid
		// status.
		return status >= Constants.API_STATUS_SUCCESS && status <= Constants.API_STATUS_OTHER_CAUSE;
	}
}
