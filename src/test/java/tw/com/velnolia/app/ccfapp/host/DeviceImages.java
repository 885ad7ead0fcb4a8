/*
 * Stands in for the media store content provider. install registers it under MediaStore.AUTHORITY
 * with a list of files, query returns those files as rows, and call answers a scan with a content
 * Uri. jpeg writes pictures of one solid colour that tests can install. The file list is static,
 * so every instance shares it and each install replaces it whole.
 */
package tw.com.velnolia.app.ccfapp.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, holding the pictures a test puts on the device.
 */
public class DeviceImages extends ContentProvider {
	private static final List<File> pictures = new ArrayList<File>();

	public static void install(File... files) {
		// The list is cleared first so that pictures from an earlier install do not show up.
		pictures.clear();
		for (File f : files) {
			pictures.add(f);
		}
		// Registered after the list is filled, under the media store's authority, so the app's
		// queries reach this class.
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
	}

	/**
	 * A real JPEG of one colour (needs native graphics).
	 */
	public static File jpeg(File dir, String name, int width, int height, int color) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// JPEG quality 90, on a scale from 0 to 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every query gets the same rows, whatever the Uri, projection, selection or sort order.
		// Orientation 0 means no rotation.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
		for (File f : pictures) {
			cursor.addRow(new Object[] { f.getAbsolutePath(), 0 });
		}
		return cursor;
	}

	/**
	 * Scanning a file (as the platform does for a camera's output file) gives its content Uri,
	 * which names the file in its path parameter.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
				.path("external/images/media").appendQueryParameter("path", arg).build());
		return out;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports JPEG, which matches what jpeg writes.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored: insert gives no Uri, and delete and update report zero rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
