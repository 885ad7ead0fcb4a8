/*
 * Uploads one file for a case under the CASE_STEP2 type. One UploadFile object holds the file path
 * and also serves as the upload's ProgressInfo. setUploadFile or setFilePath must run before
 * getParams or an upload, because both read the path from that object.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

import java.io.File;

import tw.com.velnolia.app.ccfapp.data.UploadFile;
import tw.com.velnolia.app.httpclient.ProgressInfo;

public class CaseStep2Request extends AbstractUploadableAPIRequest {

	public static final String REQ_INPUT_UPLOAD = "UPLOAD_ITEM";
	public static final String REQ_INPUT_APP_FILE_PATH = "APP_FILE_PATH";

	private String caseId;
	private UploadFile uploadItem;

	public CaseStep2Request(Application context) {
		super(context);
		apiType = "CASE_STEP2";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.add(REQ_INPUT_CASE_ID, caseId);
		// The local path is sent as a parameter as well as being the source of the uploaded file.
		params.add(REQ_INPUT_APP_FILE_PATH, uploadItem.getFullPath());
		return params;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public void setUploadFile(UploadFile uploadItem) {
		this.uploadItem = uploadItem;
	}

	/**
	 * Creates the item only when none exists, so an existing item keeps its progress state and
	 * only its path changes.
	 */
	public void setFilePath(String fullPath) {
		if (uploadItem == null) {
			uploadItem = new UploadFile();
		}
		uploadItem.setFullPath(fullPath);
	}

	@Override
	protected String getUploadParamName() {
		return REQ_INPUT_UPLOAD;
	}

	@Override
	protected File getUploadFile() {
		return new File(uploadItem.getFullPath());
	}

	@Override
	protected ProgressInfo getProgressInfo() {
		return uploadItem;
	}

}
