/*
 * Adds a file upload path to APIRequest. Subclasses supply the form field name, the file and a
 * progress object. executeUpload sends the request's parameters with the file through the agent.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import java.io.File;

import tw.com.velnolia.app.httpclient.ProgressInfo;

/**
 * Abstract Class: AbstractUploadableAPIRequest.java
 */
public abstract class AbstractUploadableAPIRequest extends APIRequest {

	public AbstractUploadableAPIRequest(Application context) {
		this(APIRequest.API_SERVICE, context);
	}

	public AbstractUploadableAPIRequest(String servicePath, Application context) {
		super(servicePath, context);
	}

	/**
	 * Any exception is logged, and the progress is marked done and failed so callers waiting on it
	 * see the upload end.
	 */
	public final void executeUpload() {

		try {

			agent.uploadFile(this.getServicePath(), this.getParams(),
					this.getUploadParamName(), this.getUploadFile(),
					this.getProgressInfo());

		} catch (Exception e) {
			log.e("executeUpload", "upload failure "
					+ this.getUploadFile().getAbsolutePath(), e);
			this.getProgressInfo().setDone(true);
			this.getProgressInfo().setProgress(ProgressInfo.PROGRESS_FAIL);
		}
	}

	protected abstract String getUploadParamName();

	protected abstract File getUploadFile();

	protected abstract ProgressInfo getProgressInfo();

}
