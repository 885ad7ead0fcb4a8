/*
 * Sampling-factor helper for BitmapFactory decodes.
 */
package tw.com.velnolia.app.ccfapp.imagepicker.utils;

import android.graphics.BitmapFactory;

public class ImageResizer {

	/**
	 * The smallest power of two that brings the bounds read into options within reqWidth by
	 * reqHeight; 1 when the image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A 3000 by 2000 image into 200 by 200: at 8 it is still 375 wide, so 16 gives 187 by 125
		// and 16 is returned.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
