/*
 * An UploadFile carrying a scale that starts at 1; the File constructor copies the file's name and
 * absolute path.
 */
package tw.com.velnolia.app.ccfapp.data;

import java.io.File;

public class CasePhoto extends UploadFile {
	
	private int scale = 1;
	
	public CasePhoto() {
		super();
	}
	
	public CasePhoto(File src) {
		this();
		setFileName(src.getName());
		setFullPath(src.getAbsolutePath());
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

}
