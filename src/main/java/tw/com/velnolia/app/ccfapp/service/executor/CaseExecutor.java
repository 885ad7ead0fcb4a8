/*
 * Handles case commands sent to the service. getExecutor hands NEW_CASE, UPLOAD_FILE and CASE_DONE
 * messages to a CaseAPIExecutor and keeps itself for all other types. execute handles one type,
 * RESET_CASE: it resets the service's case, then starts a new one if a case id is given. A reply
 * built from the incoming message is always returned, carrying success, a not-supported marker or
 * the caught exception.
 */
package tw.com.velnolia.app.ccfapp.service.executor;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseMessage;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.service.CommandExecutor;

public class CaseExecutor extends CommandExecutor {

	public CaseExecutor(CommunicateMessage commMsg) {
		super(commMsg);
	}

	@Override
	public Message execute(CCFService service, Message msg) throws RemoteException {
		CaseMessage caseMsg = (CaseMessage) commMsg;
		Message replyMsg = new Message();
		loadReplyMessage(msg, replyMsg);

		CaseMessage.ProcessType type = caseMsg.getType();
		try {
			switch (type) {
			case RESET_CASE:
				SubmitCaseInfo caseInfo = caseMsg.getCaseInfo();
				this.resetCase(service);
				// Only a non-empty case id calls initCase; with null case info or an empty id, the
				// service is left reset and has no current case.
				if (caseInfo != null && !TextUtils.isEmpty(caseInfo.getCaseId())) {
					this.initCase(service, caseInfo);
				}
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB;
				break;
			default:
				// Any other type reaching execute gets a not-supported reply rather than an error.
				setNonSupportServiceReply(replyMsg);
				break;
			}

		} catch (Exception e) {
			// Exceptions from reset or init, and a null type in the switch, are logged and packed
			// into the reply instead of thrown.
			log.e("execute", "ServiceType:" + type, e);
			packageExceptionInfo(replyMsg, e);
		}
		return replyMsg;
	}

	@Override
	public CommandExecutor getExecutor() {
		// Defaults to this executor, so RESET_CASE and any type not listed below run through
		// execute here.
		CommandExecutor executor = this;
		CaseMessage caseMsg = (CaseMessage) commMsg;
		switch (caseMsg.getType()) {
		case NEW_CASE:
		case UPLOAD_FILE:
		case CASE_DONE:
			executor = new CaseAPIExecutor(caseMsg);
			break;
		default:
			break;
		}
		return executor;
	}
}
