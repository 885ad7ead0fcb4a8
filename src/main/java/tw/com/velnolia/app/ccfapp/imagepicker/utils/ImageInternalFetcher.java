/*
 * Keys bitmaps by the Uri's path in an LruCache that counts size in kilobytes, decoding on a miss
 * through ImageFileUtility. A bitmap that fails to decode is not cached, so it is tried again on
 * the next request.
 */
package tw.com.velnolia.app.ccfapp.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import tw.com.velnolia.app.utils.ImageFileUtility;

/**
 * Loads pictures of this device (a path or a file Uri) into ImageViews, decoded down to the size
 * given, and keeps the decoded bitmaps in a memory cache.
 */
public class ImageInternalFetcher {
	private int width;
	private int height;
	private LruCache<String, Bitmap> cache;

	/**
	 * One size for both sides gives square bounds.
	 */
	public ImageInternalFetcher(Context context, int size) {
		this(context, size, size);
	}

	public ImageInternalFetcher(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		// The cache holds an eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must match the unit of the max size, kilobytes; a 200 by 200 bitmap at 4 bytes a
				// pixel counts 156.
				return value.getByteCount() / 1024;
			}
		};
	}

	public void loadImage(Uri uri, ImageView imageView) {
		String path = uri.getPath();
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			// Note the argument order: height before width.
			bitmap = ImageFileUtility.decodeImageFile(path, height, width);
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		// A null bitmap clears the view's picture.
		imageView.setImageBitmap(bitmap);
	}

	public void clearCache() {
		cache.evictAll();
	}

	/**
	 * The cache lives in memory only, so closing it drops what it holds.
	 */
	public void closeCache() {
		cache.evictAll();
	}
}
