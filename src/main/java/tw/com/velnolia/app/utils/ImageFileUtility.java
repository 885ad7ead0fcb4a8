/*
 * Picture-file helpers over BitmapFactory, ExifInterface and Canvas. decodeImageFile reads the
 * bounds first, then decodes with ImageResizer's sampling factor. imageCanvas turns a bitmap
 * upright by its file's EXIF orientation and can write it back over that file through saveAsJPEG.
 * grayImage draws a desaturated, lightened copy.
 */
package tw.com.velnolia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.com.velnolia.app.ccfapp.imagepicker.utils.ImageResizer;

public class ImageFileUtility {

	/**
	 * Decodes the picture sampled down to fit reqWidth by reqHeight; null when it cannot be read.
	 */
	public static Bitmap decodeImageFile(String path, int reqHeight, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or non-image file leaves the size not positive, so nothing more is decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = ImageResizer.calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The clockwise rotation in degrees that the picture's EXIF orientation asks for.
	 */
	public static int imageRotation(File file) throws IOException {
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		// A missing tag reads as normal, giving 0; flipped orientations also give 0.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	public static File saveAsJPEG(Bitmap bitmap, File dir, String name, int quality) throws IOException {
		// Any file of that name in dir is replaced.
		File target = new File(dir, name);
		FileOutputStream out = new FileOutputStream(target);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// Closed in finally, so the stream is released even when compress throws.
			out.close();
		}
		return target;
	}

	/**
	 * Draws the bitmap upright as the EXIF orientation of its source file says; the bitmap itself
	 * when no turn is needed or the file cannot be read.
	 */
	public static Bitmap imageCanvas(File source, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int rotation;
		try {
			rotation = imageRotation(source);
		} catch (IOException e) {
			// An unreadable EXIF block counts as no turn.
			rotation = 0;
		}
		if (rotation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		// A 90 or 270 turn swaps the sides: 4000 by 3000 becomes 3000 by 4000; true smooths the
		// result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The upright picture of the file; with save true it is also written back over the file.
	 */
	public static Bitmap imageCanvas(File source, boolean save) {
		// Decodes at full size, with no sampling; a null decode passes straight through.
		Bitmap upright = imageCanvas(source, BitmapFactory.decodeFile(source.getAbsolutePath()));
		if (save && upright != null) {
			try {
				// Same folder, same name, quality 100: the source file itself is replaced.
				saveAsJPEG(upright, source.getParentFile(), source.getName(), 100);
			} catch (IOException e) {
				LogUtility.e(ImageFileUtility.class.getName(), "imageCanvas", "save failure", e);
			}
		}
		return upright;
	}

	/**
	 * A gray copy of the bitmap, lightened by level (0 to 255) on every channel.
	 */
	public static Bitmap grayImage(Bitmap src, int level) {
		Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 first maps each pixel to its luminance.
		matrix.setSaturation(0);
		// Then level is added to red, green and blue, alpha kept: level 64 turns a gray of 100
		// into 164, and sums above 255 clip to white.
		matrix.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, level, 0, 1, 0, 0, level, 0, 0, 1, 0, level, 0, 0, 0, 1, 0 }));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// The source is only read; the caller gets a new bitmap of the same size.
		new Canvas(gray).drawBitmap(src, 0, 0, paint);
		return gray;
	}
}
