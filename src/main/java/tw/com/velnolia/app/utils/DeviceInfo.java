/*
 * Static getters that return the device's secure Android ID from the context's content resolver,
 * the platform SDK level, and the phone model string.
 */
package tw.com.velnolia.app.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

	public static String getANDROID_ID(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public static int getSDK_INT() {
		return Build.VERSION.SDK_INT;
	}

	public static String getPHONE_MODEL() {
		return Build.MODEL;
	}
}
