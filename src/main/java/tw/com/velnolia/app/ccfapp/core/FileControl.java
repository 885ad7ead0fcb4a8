/*
 * Frees internal storage by deleting older .jpg captures. checkFileSizeEnough picks how many days
 * to keep from free space, cleans from the parent of the capture root, and reports whether enough
 * space remains. The int overload builds a regex for the date-named folders to keep. The String
 * overload walks subfolders recursively and deletes each .jpg whose path does not match that
 * regex.
 */
package tw.com.velnolia.app.ccfapp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.StorageUtility;

@SuppressLint("NewApi")
public class FileControl {
	private Context context;
	private Logger log = new Logger(getClass());

	public FileControl(Context context) {
		this.context = context;
	}

	/**
	 * Example: 120 MB free gives 7 days and 30 MB gives 1 day. At exactly 200 MB or 50 MB no
	 * branch matches and the default of 14 days stays. It returns false only if free space is
	 * still under 50 MB after cleaning.
	 */
	public Boolean checkFileSizeEnough() {
		Boolean returnStatus = true;
		long currentSize = getAvailableInternalMemorySize();
		String root = StorageUtility.getCurrentCaptureRoot(context);
		File dRoot = new File(root);
		int keepDays = Constants.CLEAN_OVERDUE_IMG_KEEPDAYS;
		if (currentSize > Constants.INERNAL_MEMORY_SIZE_SUGGEST) {
			keepDays = Constants.CLEAN_OVERDUE_IMG_KEEPDAYS;
		} else if (currentSize < Constants.INERNAL_MEMORY_SIZE_SUGGEST && currentSize > Constants.INERNAL_MEMORY_SIZE_LIMIT) {
			keepDays = Constants.CLEAN_OVERDUE_IMG_KEEPDAYS_LESS_SUGGEST;
		} else if (currentSize < Constants.INERNAL_MEMORY_SIZE_LIMIT) {
			keepDays = 1; // at least keep 1 day files
		}
		// Cleaning starts at the parent, so folders next to the capture root are scanned too.
		cleanOverdueImage(dRoot.getParentFile(), keepDays);
		if (getAvailableInternalMemorySize() < Constants.INERNAL_MEMORY_SIZE_LIMIT) {
			returnStatus = false;
		}
		return returnStatus;
	}

	/**
	 * Builds root/(D0|D1|…|Dn)/(.)+ with keepDays+1 dates in yyyyMMdd form, D0 being today and
	 * each next one a day earlier; keepDays 1 keeps today's and yesterday's folders. The pattern
	 * needs a folder name after root, so a .jpg lying directly in root never matches and is
	 * deleted.
	 */
	int cleanOverdueImage(File root, int keepDays) {
		int detCount = 0;
		StringBuilder pattern = new StringBuilder(root.getPath());
		pattern.append("/(");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i <= keepDays; i++) {
			if (i > 0) {
				pattern.append("|");
				cal.add(Calendar.DAY_OF_YEAR, -1);
			}
			pattern.append(df.format(cal.getTime()));
		}
		pattern.append(")/(.)+");
		String mPattern = pattern.toString();
		if (root.isDirectory()) {
			File[] match = root.listFiles();
			for (File mf : match) {
				if (mf.isFile()) {
					// String.matches needs the whole path to match, so only paths ending in
					// lower-case ".jpg" are candidates. "(.)+" also spans slashes, so files nested
					// deeper inside a kept date folder are kept.
					if (mf.getPath().matches("(.)+\\.jpg") && !mf.getPath().matches(mPattern)) {
						boolean del = mf.delete();
						if (del) {
							detCount++;
						}
					} else {
						log.d("cleanOverdueImage",
								"no match delete rule :" + mf.getAbsolutePath() + "\n" + " matches:"
										+ mf.getPath().matches("(.)+\\.jpg") + "\n"
										+ " start with folders:" + mf.getPath().matches(mPattern));
					}
				} else {
					detCount += cleanOverdueImage(mf, mPattern);
				}
			}
			return detCount;
		} else {
			return detCount;
		}
	}

	/**
	 * Recursive step shared by all subfolders; returns the number of files actually deleted, or 0
	 * for a non-directory.
	 */
	int cleanOverdueImage(File root, String prefixPattern) {
		int detCount = 0;
		if (root.isDirectory()) {
			log.d("cleanOverdueImage", " check rule prefix:" + prefixPattern);
			File[] match = root.listFiles();
			for (File mf : match) {
				log.d("cleanOverdueImage", mf.isFile() + " check file :" + mf.getAbsolutePath());
				if (mf.isFile()) {
					if (mf.getPath().matches("(.)+\\.jpg") && !mf.getPath().matches(prefixPattern)) {
						boolean del = mf.delete();
						if (del) {
							detCount++;
						}
						log.d("cleanOverdueImage", del + " delete :" + mf.getAbsolutePath());
					} else {
						log.d("cleanOverdueImage", "no match delete rule :" + mf.getAbsolutePath()
								+ "\n" + " matches:" + mf.getPath().matches("(.)+\\.jpg") + "\n"
								+ " start with prefix:" + mf.getPath().matches(prefixPattern));
					}
				} else {
					detCount += cleanOverdueImage(mf, prefixPattern);
				}
			}
			return detCount;
		} else { // no folder
			return detCount;
		}
	}

	/**
	 * Multiplies as longs, so sizes above 2 GB do not overflow.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Divides with truncation, and at most twice: 5,000,000 becomes 4882 KiB and then "4MiB", and
	 * 1,500,000,000 becomes "1,430MiB".
	 */
	public static String formatSize(long size) {
		String suffix = null;
		if (size >= 1024) {
			suffix = "KiB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MiB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		// Inserts commas every three digits, working from the right.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null) {
			resultBuffer.append(suffix);
		}
		return resultBuffer.toString();
	}
}
