/*
 * Holds a file's name, path and length beside the ProgressInfo fields, so upload code can report
 * progress per file against a fixed maximum.
 */
package tw.com.velnolia.app.ccfapp.data;

import tw.com.velnolia.app.httpclient.ProgressInfo;

/**
 * A file to upload with its progress in percent (max 100); PROGRESS_FAIL marks a failed upload.
 */
public class UploadFile implements ProgressInfo {
	/**
	 * getMaxProgress always returns this, so progress values are percentages.
	 */
	private static final int MAX_PROGRESS = 100;

	private String fileName;
	private String fullPath;
	private long length;
	private int progress;
	/**
	 * Set through setDone; progress alone does not say whether the upload ended.
	 */
	private boolean done;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public int getMaxProgress() {
		return MAX_PROGRESS;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void setDone(boolean isDone) {
		this.done = isDone;
	}
}
