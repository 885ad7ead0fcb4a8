/*
 * Resolves a Uri to a local File: a plain path is wrapped directly, while a content Uri costs one
 * content-resolver query.
 */
package tw.com.velnolia.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ResourceConvertUtility {

	/**
	 * The file behind a file Uri, or behind a media content Uri through its DATA column; null
	 * when the Uri names no file.
	 */
	public static File convertToFile(Context context, Uri uri) {
		// A Uri with no scheme is taken as a bare path as well.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
		} finally {
			// Runs whether or not a row came back, so the cursor is closed once the query has
			// returned one.
			cursor.close();
		}
	}
}
