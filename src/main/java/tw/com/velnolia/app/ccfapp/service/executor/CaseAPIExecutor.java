/*
 * Runs the three server calls of a case against the service's case state. NEW_CASE clears the old
 * case, calls step 1 with the customer id and stores the new case id. UPLOAD_FILE sends the case's
 * photos that still need uploading through step 2. CASE_DONE calls step 3 and clears the case on
 * success. Any exception from the API calls, JSON reads or image work is caught and turned into a
 * WHAT_REPLY_BAD reply. Photos are scaled and rotated in place before upload, overwriting the
 * source file.
 */
package tw.com.velnolia.app.ccfapp.service.executor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import tw.com.velnolia.app.ccfapp.api.APIUtils;
import tw.com.velnolia.app.ccfapp.api.CaseStep1Request;
import tw.com.velnolia.app.ccfapp.api.CaseStep2Request;
import tw.com.velnolia.app.ccfapp.api.CaseStep3Request;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.data.UploadFile;
import tw.com.velnolia.app.ccfapp.imagepicker.utils.ImageResizer;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseAPIMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseMessage;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.httpclient.ProgressInfo;
import tw.com.velnolia.app.utils.ImageFileUtility;
import tw.com.velnolia.app.utils.JSONUtility;

public class CaseAPIExecutor extends CaseExecutor {

	public CaseAPIExecutor(CommunicateMessage commMsg) {
		super(commMsg);
	}

	@Override
	public Message execute(CCFService service, Message msg) throws RemoteException {
		final CaseAPIMessage caseMsg = (CaseAPIMessage) commMsg;
		final CaseMessage.ProcessType type = caseMsg.getType();
		final CCFApplication caseApp = service.getCCFApplication();
		
		Message replyMsg = null;
		
		// A message may come without case info (the upload branch allows for it).
		final SubmitCaseInfo caseInfo = caseMsg.getCaseInfo();
		final String custId = (caseInfo != null) ? caseInfo.getCustId() : null;
		final String caseId = (caseInfo != null) ? caseInfo.getCaseId() : null;
		
		
		try {
			switch (type) {
			case NEW_CASE:
				
				// 先將舊有case reset
				resetCase(service);
				
				// 建立新案件
				replyMsg = new Message();
				loadReplyMessage(msg, replyMsg);
				
				// With an empty or missing custId no call is made and null is returned, although
				// the old case was already reset above.
				if (!TextUtils.isEmpty(custId)) {
					CaseStep1Request api = new CaseStep1Request(caseApp);
					api.setCustId(custId);
					
					api.executeAPI();
				
					// The local case is set up after step 1 whatever its outcome.
					initCase(service, custId);
					
					if (api.getAgent().getStatus() == Constants.API_STATUS_SUCCESS) {
						replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB;
						// Called with no photos and with the caseId that step 1 gave, before the
						// current case is serialized into obj.
						putUpload(service, api.getAgent().getResult().getJSONObject("CASE").getString(CaseStep1Request.RS_KEY_CASE_ID));
						replyMsg.obj = JSONUtility.convertToJSON(getCurrentCase(service));
					} else {
						replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
						// On failure obj holds the error content from APIUtils.transferResult, not
						// JSON of the case.
						replyMsg.obj = APIUtils.transferResult(api.getAgent(), null).getResultContent();
					}
				} else {
					replyMsg = null;
				}
				break;
			case UPLOAD_FILE:
				final CaseStep2Request upload = new CaseStep2Request(caseApp);
				SubmitCaseInfo sci = caseMsg.getCaseInfo();
				
				// caseId is null when the message has no case info; the photo loop below is then
				// skipped as well.
				upload.setCaseId(caseId);
				
				if (sci != null && sci.getPhotos() != null && sci.getPhotos().length > 0) {
					for (CasePhoto cp: sci.getPhotos()) {
						// Only photos for which checkCasePhoto gives -1 or PROGRESS_FAIL are resized and
						// uploaded, one request at a time. Each upload is then recorded with
						// putUpload under caseId.
						if (checkCasePhoto(service, cp) == -1 || checkCasePhoto(service, cp) == ProgressInfo.PROGRESS_FAIL) {
							resizeForUpload(cp, service);
							
							upload.setUploadFile(cp);
							upload.executeUpload();
							
							putUpload(service, caseId, cp);
						}
					}
				}

				// This branch leaves replyMsg null, so only an exception produces a reply for
				// uploads.
				break;
			case CASE_DONE:
				
				replyMsg = new Message();
				loadReplyMessage(msg, replyMsg);
				
				CaseStep3Request api = new CaseStep3Request(caseApp);
				api.setCaseId(caseId);
				api.executeAPI();

				if (api.getAgent().getStatus() == Constants.API_STATUS_SUCCESS) {
					replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB;
					// arg2 is set only on success, and obj stays null there.
					replyMsg.arg2 = type.ordinal();
					// The case is cleared only after step 3 succeeds; on failure it is kept.
					resetCase(service);
				} else {
					replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
					replyMsg.obj = APIUtils.transferResult(api.getAgent(), null).getResultContent();
				}
				break;
			default:
				replyMsg = new Message();
				loadReplyMessage(msg, replyMsg);
				
				setNonSupportServiceReply(replyMsg);
				break;
			}
		} catch (Exception e) {
			log.e("execute", "ServiceType:" + type, e);
			
			// A fresh Message replaces any partly filled reply, so fields set before the failure
			// are dropped.
			replyMsg = new Message();
			loadReplyMessage(msg, replyMsg);
			
			packageExceptionInfo(replyMsg, e);
		}
		
		return replyMsg;
	}

	/**
	 * Only .jpg files under the service's store folder are passed to ImageFileUtility.imageCanvas.
	 */
	private void rotateImage(UploadFile file, CCFService service) {
		if (file.getFileName().endsWith(".jpg") && file.getFullPath().startsWith(service.getStoreFolder())) {
			ImageFileUtility.imageCanvas(new File(file.getFullPath()), false);
		}
	}
	
	/**
	 * Rewrites the file only when needToResize says so and decoding succeeds. The scaled bitmap is
	 * rotated by the angle from ImageFileUtility.imageRotation and saved as JPEG under the same
	 * name and folder at UPLOAD_OPTIONS_IMAGE_QUALITY. A save IOException is only logged, and the
	 * upload goes ahead with whatever the file then holds; both bitmaps are recycled in finally
	 * either way.
	 */
	private void resizeForUpload(UploadFile file, CCFService service) {
		int goodWidth = Constants.UPLOAD_OPTIONS_GOOD_IMAGE_WIDTH;
		int goodHeight = Constants.UPLOAD_OPTIONS_GOOD_IMAGE_HEIGHT;
		
		if (needToResize(file.getFullPath(), goodWidth, goodHeight)) {
			final File source = new File(file.getFullPath());
			Bitmap resize = ImageFileUtility.decodeImageFile(source.getAbsolutePath(), goodHeight, goodWidth);
			if (resize != null) {
				Bitmap rotatedBitmap = null;
				try {
					int rotation = ImageFileUtility.imageRotation(source);
					
					Matrix matrix = new Matrix();
					matrix.postRotate(rotation);
					rotatedBitmap = Bitmap.createBitmap(resize, 0, 0, resize.getWidth(), resize.getHeight(), matrix, true);
					
					log.d("resizeForUpload", "width:" + resize.getWidth() + ",height:" + resize.getHeight());
					ImageFileUtility.saveAsJPEG(rotatedBitmap, source.getParentFile(), source.getName(), Constants.UPLOAD_OPTIONS_IMAGE_QUALITY);
					
				} catch (IOException e) {
					log.e("resizeForUpload", "save new file throws IOException ", e);
				} finally {
					if (rotatedBitmap != null) {
						rotatedBitmap.recycle();
					}
					
					resize.recycle();
				}
				
			}
		}
	}
	
	/**
	 * Reads only the image bounds, since inJustDecodeBounds keeps pixels out of memory. A sample
	 * size of 1 means the file already fits the requested size, and any other value, such as 2,
	 * means it must be resized.
	 */
	private boolean needToResize(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
        
		return !(1 == ImageResizer.calculateInSampleSize(options, reqWidth, reqHeight));
	}
}
