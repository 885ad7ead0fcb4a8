/*
 * Defines the CASE command message: getBundle stores the process step as an ordinal in RSC1, the
 * case id in RSC2 and the whole SubmitCaseInfo as JSON in MSG. readMessageData rebuilds the step,
 * then prefers the JSON body and falls back to a record holding only the RSC2 case id.
 * createMessage picks which class to instantiate from RSC1 before any data is read.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.utils.CommonUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public class CaseMessage extends CommunicateMessage {
	
	public enum ProcessType {
		NEW_CASE, UPLOAD_FILE, CASE_DONE, RESET_CASE
	}
	
	protected ProcessType type;
	protected SubmitCaseInfo caseInfo;
	
	public CaseMessage() {
		super(ServiceCommunicationProtocol.Command.CASE);
	}
	
	public CaseMessage( ProcessType _type, SubmitCaseInfo _data ) {
		this();
		type = _type;
		caseInfo = _data;
	}

	public static CaseMessage createMessage( Bundle b ) {
		CaseMessage msg;
		// A missing RSC1 is treated as RESET_CASE. For example, RSC1 absent gives a plain
		// CaseMessage, while RSC1 equal to 1 (UPLOAD_FILE) gives a CaseAPIMessage; an index
		// outside the enum throws ArrayIndexOutOfBoundsException.
		int order = b.getInt( MessageKey.RSC1.toString(), -1 );
		if( order == -1 )
			order = ProcessType.RESET_CASE.ordinal();
		
		switch( ProcessType.values()[order] ) {
		case CASE_DONE:
		case UPLOAD_FILE:
		case NEW_CASE:
			msg = new CaseAPIMessage();
			break;
		case RESET_CASE:
		default:
			msg = new CaseMessage();
			break;
		}
		
		// The instance is empty; the bundle's fields are loaded only by a later readMessageData
		// call.
		return msg;
	}
	
	@Override
	protected Bundle getBundle() {
		Bundle buffer = new Bundle();
		buffer.putInt(MessageKey.CMD.toString(), command.ordinal());
		buffer.putInt(MessageKey.RSC1.toString(), type.ordinal());
		if( caseInfo != null )
			buffer.putString(MessageKey.RSC2.toString(), caseInfo.getCaseId());

		buffer.putString(MessageKey.MSG.toString(), this.summarizedInfo());
		return buffer;
	}
	
	@Override
	public void readMessageData(Bundle buffer) {
		int order = buffer.getInt(MessageKey.CMD.toString());
		command = ServiceCommunicationProtocol.Command.values()[ order ];
		
		order = buffer.getInt(MessageKey.RSC1.toString(), -1);
		if( order == -1 )
			type = ProcessType.RESET_CASE;
		else
			type = ProcessType.values()[ order ];
		
		// An empty MSG, which summarizedInfo produces when caseInfo is null or JSON conversion
		// fails, leads to the RSC2 fallback.
		String content = CommonUtils.getString(buffer.get(MessageKey.MSG.toString()), null);
		if( !TextUtils.isEmpty(content) ) {
			caseInfo = (SubmitCaseInfo) JSONUtility.transferToData(content, SubmitCaseInfo.class);
		} else {
			caseInfo = new SubmitCaseInfo();
			caseInfo.setCaseId(CommonUtils.getString(buffer.get(MessageKey.RSC2.toString()), ""));
		}
	}
	
	@Override
	public String summarizedInfo() {
		if( caseInfo != null ) {
			try {
				return JSONUtility.convertToJSON(caseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public ProcessType getType() {
		return type;
	}

	public SubmitCaseInfo getCaseInfo() {
		return caseInfo;
	}

}
