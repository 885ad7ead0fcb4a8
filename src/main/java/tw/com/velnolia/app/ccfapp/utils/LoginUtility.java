/*
 * Manages login state held in the application object, where a non-empty member id counts as logged
 * in. Redirecting starts LoginActivity and finishes the current activity. Logout clears the stored
 * fields, saves the profile, then redirects.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import tw.com.velnolia.app.ccfapp.LoginActivity;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;

public class LoginUtility {

	public static void checkNotLoginRedirect(Activity activity) {
		if (!isLogin(activity)) {
			LoginUtility.RedirectToLogin(activity);
		}
	}

	/**
	 * The application context must be a CCFApplication, or the cast throws.
	 */
	public static Boolean isLogin(Context context) {
		CCFApplication app = ((CCFApplication) context.getApplicationContext());
		if (!TextUtils.isEmpty(app.getMemberId())) {
			return true;
		} else {
			return false;
		}
	}

	public static void RedirectToLogin(Activity activity) {
		// An activity that is already finishing has been sent on once.
		if (activity.isFinishing())
			return;
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	public static void Logout(Activity activity) {
		CCFApplication app = ((CCFApplication) activity.getApplicationContext());
		// Only these four fields are cleared; auth key, user name and app version keep their
		// values.
		app.setDealerId(null);
		app.setMemberId(null);
		app.setPhoneNo(null);
		app.setPwd(null);
		app.saveProfile();
		RedirectToLogin(activity);
	}

}
