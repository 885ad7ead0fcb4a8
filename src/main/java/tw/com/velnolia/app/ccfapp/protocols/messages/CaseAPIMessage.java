/*
 * Extends CaseMessage for the NEW_CASE, UPLOAD_FILE and CASE_DONE steps by reusing the RSC2 slot
 * for one type-dependent field: the customer id, the first photo path or the case id. Both
 * directions call the parent first and then override RSC2, so the parent's JSON body still travels
 * in MSG.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;
import android.text.TextUtils;

import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.utils.CommonUtils;

public class CaseAPIMessage extends CaseMessage {
	
	public CaseAPIMessage() {
		super();
	}
	
	public CaseAPIMessage( ProcessType _type, SubmitCaseInfo _data ) {
		super(_type, _data);
	}

	@Override
	protected Bundle getBundle() {
		Bundle buffer = super.getBundle();
		
		switch( type ) {
		case NEW_CASE:
			buffer.putString(MessageKey.RSC2.toString(), caseInfo.getCustId());
			break;
		case UPLOAD_FILE:
			// Needs caseInfo with at least one photo; only the first photo's path is sent.
			buffer.putString(MessageKey.RSC2.toString(), caseInfo.getPhotos()[0].getFullPath());
			break;
		case CASE_DONE:
			buffer.putString(MessageKey.RSC2.toString(), caseInfo.getCaseId());
			break;
		default:
			break;
		}
		
		return buffer;
	}
	
	@Override
	public void readMessageData(Bundle bundle) {
		super.readMessageData(bundle);
		String rsc2 = CommonUtils.getString(bundle.get(MessageKey.RSC2.toString()), null);
		if( caseInfo == null ) caseInfo = new SubmitCaseInfo();
		if( rsc2 != null ) {
			switch( type ) {
			case NEW_CASE:
				caseInfo.setCustId(rsc2);
				break;
			case UPLOAD_FILE:
				// A photo list already rebuilt from the JSON body wins; RSC2 only fills an empty
				// one.
				if( !TextUtils.isEmpty(rsc2) &&
						(caseInfo.getPhotos() == null || caseInfo.getPhotos().length == 0) ) {
					CasePhoto photo = new CasePhoto();
					photo.setFullPath(rsc2);
					caseInfo.setPhotos(new CasePhoto[] { photo });
				}
				break;
			case CASE_DONE:
				caseInfo.setCaseId(rsc2);
				break;
			default:
				break;
			}
		}
	}

}
