/*
 * Resolves storage folders through FileUtility, which creates each folder and returns its path.
 * The folders are an app-named folder in internal files storage, a per-day capture folder inside
 * it, and an app-named external temp folder.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.utils.FileUtility;

public class StorageUtility {
	@SuppressLint("SimpleDateFormat")
	static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");

	public static String getDefaultStorageRoot(Context context) {
		File parent = context.getFilesDir();
		String subFolder = context.getString(R.string.app_name);
		return FileUtility.createDataFolder(parent, subFolder);
	}

	/**
	 * gen by date for capture file storage
	 */
	public static String getCurrentCaptureRoot(Context context) {
		// The folder is named by the local date as yyyyMMdd, so each day's captures go into a
		// separate folder.
		return FileUtility.createDataFolder(getDefaultStorageRoot(context), SDF.format(new Date()));
	}

	/**
	 * External temp folder named after the app.
	 */
	public static String getTempFileDir(Context context) {
		// This name is used only when context is null.
		String appName = "DemoApp";
		if (context != null) {
			appName = context.getString(R.string.app_name);
		}

		return FileUtility.createExternalFolder(appName);
	}
}
