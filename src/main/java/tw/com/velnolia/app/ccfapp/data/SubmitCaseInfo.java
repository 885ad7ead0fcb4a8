/*
 * A mutable holder for one case submission: a case id, a customer id, a resend flag that defaults
 * to false, and the photos to upload.
 */
package tw.com.velnolia.app.ccfapp.data;

public class SubmitCaseInfo {
	private String caseId;
	private String custId;
	private boolean isResend;
	private CasePhoto[] photos;

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public CasePhoto[] getPhotos() {
		return photos;
	}

	/**
	 * Keeps the caller's array rather than a copy.
	 */
	public void setPhotos(CasePhoto[] photos) {
		this.photos = photos;
	}

	public boolean isResend() {
		return isResend;
	}

	public void setResend(boolean isResend) {
		this.isResend = isResend;
	}

}
