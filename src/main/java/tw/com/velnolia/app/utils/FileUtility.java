package tw.com.velnolia.app.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileUtility {

	private static final int BMP_WIDTH_OF_TIMES = 4;
	private static final int BYTE_PER_PIXEL = 3;

	/**
	 * Create the folder with sub folder under the external storage.
	 * 
	 * @param fileNameWithSubFolder
	 *            the sub-folder.
	 * @return the full path of the folder, or null if it can not be created.
	 */
	public static String createExternalFolder(String fileNameWithSubFolder) {
		File root = Environment.getExternalStorageDirectory();
		String rootPath = checkFolder(root.toString(), fileNameWithSubFolder);
		if (!createFolder(rootPath)) {
			LogUtility.w(FileUtility.class.getName(), "createExternalFolder", "unable to create dirs as " + rootPath);//$NON-NLS-1$//$NON-NLS-2$
			rootPath = null;
		}
		return rootPath;
	}

	public static String createDataFolder(String fileNameWithSubFolder) {
		File root = Environment.getDataDirectory();
		String rootPath = checkFolder(root.toString(), fileNameWithSubFolder);
		if (!createFolder(rootPath)) {
			LogUtility.w(FileUtility.class.getName(), "createDataFolder", "unable to create dirs as " + rootPath);//$NON-NLS-1$//$NON-NLS-2$
			rootPath = null;
		}
		return rootPath;
	}

	static public String createDataFolder(final File internalRootFolder, final String fileNameWithSubFolder) {
		// The sub path is appended as given, without the trimming and slash handling of
		// checkFolder.
		String rootPath = internalRootFolder.getAbsolutePath() + File.separator + fileNameWithSubFolder;
		if (!createFolder(rootPath)) {
			LogUtility.w(FileUtility.class.getName(), "createDataFolder", "unable to create dirs as " + rootPath);//$NON-NLS-1$//$NON-NLS-2$
			rootPath = null;
		}
		return rootPath;
	}

	static public String createDataFolder(final String internalRootPath, final String fileNameWithSubFolder) {
		String rootPath = internalRootPath + File.separator + fileNameWithSubFolder;
		if (!createFolder(rootPath)) {
			LogUtility.w(FileUtility.class.getName(), "createDataFolder", "unable to create dirs as " + rootPath);//$NON-NLS-1$//$NON-NLS-2$
			rootPath = null;
		}
		return rootPath;
	}

	/**
	 * True if the path is already a directory or mkdirs creates it; a regular file at the path
	 * makes mkdirs fail and returns false.
	 */
	static boolean createFolder(String rootPath) {
		File targetPath = new File(rootPath);
		boolean isSuccess = true;

		if (!targetPath.exists() || !targetPath.isDirectory()) {
			LogUtility.i(FileUtility.class.getName(), "createFolder", "ready to create dirs as " + rootPath);
			isSuccess = targetPath.mkdirs();
		}

		return isSuccess;
	}

	/**
	 * Appends the trimmed sub path with exactly one added leading slash; null or blank returns
	 * rootPath unchanged. Example: "/sdcard" and " pics " give "/sdcard/pics".
	 */
	public static String checkFolder(String rootPath, String fileNameWithSubFolder) {
		String path = rootPath;

		if (fileNameWithSubFolder != null && !"".equals((fileNameWithSubFolder.trim()))) {
			String tmpSubPath = fileNameWithSubFolder.trim();
			if (!tmpSubPath.startsWith("/")) {
				tmpSubPath = "/" + tmpSubPath;
			}
			path += tmpSubPath;
		}
		return path;
	}

	/**
	 * Writes the bitmap as an uncompressed 24-bit BMP. Returns false and writes nothing when the
	 * bitmap or path is null; IO errors propagate to the caller.
	 */
	public static boolean save(Bitmap orgBitmap, String filePathName) throws IOException {
		boolean issuccess = false;
		long startTime = System.currentTimeMillis();

		if (orgBitmap == null) {
			// do nothing.
		} else if (filePathName == null) {
			// do nothing.
		} else {
			issuccess = true;

			int w = orgBitmap.getWidth();
			int h = orgBitmap.getHeight();

			// 3 is R,G,B of one pixel.
			int width = w * BYTE_PER_PIXEL;
			boolean hasDummy = false;
			byte[] dumy = null;
			// each BMP row is padded to a multiple of 4 bytes
			if (width % BMP_WIDTH_OF_TIMES > 0) {
				hasDummy = true;
				// Example: w=5 gives 15 bytes per row, padded with 1 byte to 16; w=4 gives 12
				// bytes and no padding.
				dumy = new byte[(BMP_WIDTH_OF_TIMES - width % BMP_WIDTH_OF_TIMES)];
				for (int i = 0; i < dumy.length; i++) {
					dumy[i] = (byte) 0xff;
				}
			}
			int[] pixels = new int[w * h];

			int oneLineCount = width + (hasDummy ? dumy.length : 0);
			int dataSize = oneLineCount * h;
			// 14 bytes of file header plus 40 bytes of info header
			int headerSize = ((Byte.SIZE + Byte.SIZE + Integer.SIZE) / Byte.SIZE) + ((Integer.SIZE + Short.SIZE + Short.SIZE) / Byte.SIZE)
					+ ((Integer.SIZE * 9 + Short.SIZE * 2) / Byte.SIZE);

			// Header size works out to 6 + 8 + 40 = 54. Example: a 5x2 bitmap gives 16 * 2 = 32
			// data bytes and an 86-byte file.
			int fileSize = headerSize + dataSize;

			orgBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

			// The whole file is built in memory before anything is written, so the buffer holds
			// fileSize bytes.
			ByteBuffer bb = ByteBuffer.allocate(fileSize);

			// write file header
			bb.put((byte) 0x42);
			bb.put((byte) 0x4D);
			bb.put(writeInt(fileSize));
			bb.put(writeShort((short) 0));
			bb.put(writeShort((short) 0));
			bb.put(writeInt(headerSize));

			// write info header
			bb.put(writeInt(40));
			bb.put(writeInt(w));
			bb.put(writeInt(h));
			bb.put(writeShort((short) 1));
			bb.put(writeShort((short) 24));
			bb.put(writeInt(0)); // RGB
			bb.put(writeInt(dataSize));
			// Resolution and palette fields are left at zero.
			bb.put(writeInt(0));
			bb.put(writeInt(0));
			bb.put(writeInt(0));
			bb.put(writeInt(0));

			// rows are stored bottom-up, pixels as B,G,R
			int endIndex = w * h;
			// Starts at the last bitmap row, so the first row written is the bottom one.
			int beginIndex = endIndex - w;
			for (int i = h; i > 0; i--) {
				for (int k = beginIndex; k < endIndex; k++) {
					// Pixels are ARGB ints: the low byte is blue, then green, then red; alpha is
					// dropped.
					bb.put((byte) (pixels[k] & 0x00FF));
					bb.put((byte) ((pixels[k] & 0x0000FF00) >> 8));
					bb.put((byte) ((pixels[k] & 0x00FF0000) >> 16));
				}

				if (hasDummy) {
					bb.put(dumy);
				}
				endIndex = beginIndex;
				beginIndex -= w;
			}

			FileOutputStream out = new FileOutputStream(filePathName);
			try {
				out.write(bb.array()); // Write the content of given byte-array to this file stream.
			} finally {
				out.close(); // Close stream.
			}

			long endTime = System.currentTimeMillis();

			LogUtility.v(FileUtility.class.getName(), "save", (endTime - startTime) + " ms");
		}
		return issuccess;
	}

	/**
	 * Little-endian, as BMP headers require. Example: 54 gives 36 00 00 00.
	 */
	private static byte[] writeInt(int v) throws IOException {
		byte[] b = new byte[4];
		b[0] = (byte) (v & 0xFF);
		b[1] = (byte) ((v & 0xFF00) >> 8);
		b[2] = (byte) ((v & 0xFF0000) >> 16);
		b[3] = (byte) ((v & 0xFF000000) >> 24);

		return b;
	}

	private static byte[] writeShort(short v) throws IOException {
		byte[] b = new byte[2];
		b[0] = (byte) (v & 0x00FF);
		b[1] = (byte) ((v & 0xFF00) >> 8);

		return b;
	}

	/**
	 * Copy the content from source file to target file specified by its full name.
	 * 
	 * @param source
	 *            The source file to copy from.
	 * @param targetFilePathName
	 *            The full name of the target to copy to.
	 * @return True once the copy is done.
	 * @throws IOException
	 */
	public static boolean copy(File source, String targetFilePathName) throws IOException {
		return FileUtility.copy(source, new File(targetFilePathName));
	}

	/**
	 * Copy the content from source file to target file.
	 * 
	 * @param source
	 * @param destination
	 * @return
	 * @throws IOException
	 */
	public static boolean copy(File source, File destination) throws IOException {
		// Copies in 4096-byte chunks and overwrites the destination; errors while closing are
		// ignored. Returns true whenever no exception is thrown.
		FileInputStream srcInputStream = null;
		FileOutputStream desOutputStream = null;
		try {
			byte[] buffer = new byte[4096];
			// open read stream
			srcInputStream = new FileInputStream(source);
			// open write stream
			desOutputStream = new FileOutputStream(destination);

			// size of what was read in
			int size;

			// this while stuck will be exited by a break when size == -1
			while (true) {
				// read up to the buffer length
				size = srcInputStream.read(buffer, 0, buffer.length);

				// if size == -1 the source has run out of bytes
				if (size == -1) {
					break;
				} else {
					// output what was read in to the destination (size = # of bytes
					// read)
					desOutputStream.write(buffer, 0, size);
				}
			}
		} finally {
			if (srcInputStream != null) {
				try {
					srcInputStream.close();
				} catch (IOException e) {
				}
			}

			if (desOutputStream != null) {
				try {
					desOutputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}

}
