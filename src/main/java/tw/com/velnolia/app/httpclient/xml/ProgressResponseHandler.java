package tw.com.velnolia.app.httpclient.xml;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tw.com.velnolia.app.httpclient.HttpResponseHandler;
import tw.com.velnolia.app.httpclient.ProgressInfo;
import tw.com.velnolia.app.httpclient.Utils;
import tw.com.velnolia.app.utils.LogUtility;

/**
 * Relays transfer progress into the shared ProgressInfo and, on HTTP 200, keeps the response body
 * parsed as an XML Document.
 */
public class ProgressResponseHandler extends AsyncHttpResponseHandler implements HttpResponseHandler {
	private ProgressInfo progress;
	protected int statusCode;
	private Document respContent;

	/**
	 * Constructs a new ResponseHandler with the specified ProgressInfo.
	 * 
	 * @param progress
	 */
	public ProgressResponseHandler(ProgressInfo progress) {
		super();
		this.progress = progress;
		// INPROCESS is not an HTTP status, so this value means neither onSuccess nor onFailure has run
		// yet.
		this.statusCode = STATUS_CODE_INPROCESS;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogUtility.e(getClass().getName(), "onFailure", "statusCode:" + statusCode + "\n Headers:"
				+ Utils.headerToString(headers), error);
		this.statusCode = statusCode;
		// Failure is reported as progress PROGRESS_FAIL; setDone is only called on the success path.
		progress.setProgress(ProgressInfo.PROGRESS_FAIL);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		this.processResponse(statusCode, headers, responseBody);
		// Recorded after processResponse returns, so the code is kept even when decoding or
		// parsing the body failed.
		this.statusCode = statusCode;
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		// Percentage of bytes so far, rounded: 512 of 2048 gives 25.
		progress.setProgress(Math.round((float) bytesWritten / totalSize * 100));
	}

	/**
	 * The entity returned in Http response will be transfer to org.w3c.dom.Document if necessary.
	 * 
	 * @return
	 */
	public Document getResponse() {
		return respContent;
	}

	protected void processResponse(int statusCode, Header[] headers, byte[] responseBody) {
		// Done and full progress are set before the status check, so any success callback ends the
		// progress, even a non-200 one.
		progress.setDone(true);
		progress.setProgress(progress.getMaxProgress());
		if (statusCode == HttpStatus.SC_OK) {
			String charset = getCharset();
			try {
				String content = new String(responseBody, charset);

				LogUtility.d(getClass().getName(), "onSuccess", "checking response content: charset=" + charset + "\n content:" + content);
				// Transfer the XML response to Document which can be handlerd by XML parser.
				Document doc = Utils.responseXMLContent(responseBody, charset);
				Element cntNode = doc.getDocumentElement();
				LogUtility.d(getClass().getName(), "onSuccess", "checking response content: charset=" + charset + "\n" + " node-name:"
						+ cntNode.getNodeName() + "\n node-value:" + cntNode.getNodeValue() + "\n text-content:" + cntNode.getTextContent());

				// Only reached when decoding and parsing both succeed; otherwise getResponse keeps
				// its earlier value, null by default.
				respContent = doc;
			} catch (Exception e) {
				LogUtility.e(getClass().getName(), "onSuccess", "check content failure", e);
			}
		}
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}
}
