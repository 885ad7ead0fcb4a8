/*
 * Answers queries about the case the service holds now. The ask type picks whether the reply
 * carries the whole case as JSON, only its case id, or the JSON of one of its photos matched by
 * full path. Each reply gets arg1 and the callback key from loadReplyMessage, and arg2 as the ask
 * type's ordinal. When there is no current case or no matching photo, the reply is WHAT_REPLY_BAD
 * with a CommonMessage as JSON; unknown types get the shared non-support reply.
 */
package tw.com.velnolia.app.ccfapp.service.executor;

import android.os.Message;
import android.os.RemoteException;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.system.CommonMessage;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.AskMessage;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.service.CommandExecutor;
import tw.com.velnolia.app.utils.JSONUtility;

public class AskExecutor extends CommandExecutor {

	public AskExecutor(CommunicateMessage commMsg) {
		super(commMsg);
	}

	@Override
	public Message execute(CCFService service, Message msg) throws RemoteException {
		
		final AskMessage ask = (AskMessage) commMsg;
		
		Message replyMsg = new Message();
		loadReplyMessage(msg, replyMsg);
		replyMsg.arg2 = ask.getType().ordinal();
		
		switch (ask.getType()) {
		case CASE_INFO:
			if (getCurrentCase(service) != null) {
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB;
				try {
					replyMsg.obj = JSONUtility.convertToJSON(getCurrentCase(service));
				} catch (JSONException e) {
					log.e("execute", "currentCase convertToJSON failure " + e.getMessage(), e);
					throw new RemoteException();
				}
			} else {
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
				CommonMessage info = new CommonMessage();
				info.setMsgId(R.string.str_msg_NOCASE_INSERVICE);
				
				try {
					replyMsg.obj = JSONUtility.convertToJSON(info);
				} catch (JSONException e) {
					log.e("execute", "CommonMessage convertToJSON failure " + e.getMessage(), e);
					throw new RemoteException();
				}
			}
			break;
		case CASE_ID:
			if (getCurrentCase(service) != null) {
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB;
				// Unlike the other success branches, obj here is the case id itself, not a JSON
				// form.
				replyMsg.obj = getCurrentCase(service).getCaseId();
			} else {
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
				CommonMessage info = new CommonMessage();
				info.setMsgId(R.string.str_msg_NOCASE_INSERVICE);
									
				try {
					replyMsg.obj = JSONUtility.convertToJSON(info);
				} catch (JSONException e) {
					log.e("execute", "CommonMessage convertToJSON failure " + e.getMessage(), e);
					throw new RemoteException();
				}
			}
			break;
		case UPLOAD_FILE:
			// rsc2 of the ask message holds the full path to look for.
			final String filePath = ask.getRsc2();
			
			if (getCurrentCase(service) != null) {
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB;
				final CasePhoto[] files = getCurrentCase(service).getPhotos();
				if (files != null && files.length > 0) {
					// The first photo whose full path equals filePath wins; the inner break only
					// leaves the for loop, not the switch.
					for (CasePhoto f: files) {
						if (filePath.equals(f.getFullPath())) {
							try {
								replyMsg.obj = JSONUtility.convertToJSON(f);
							} catch (JSONException e) {
								log.e("execute", "CasePhoto convertToJSON failure " + e.getMessage(), e);
								throw new RemoteException();
							}
							break;
						}
					}
				}
			}
			
			// obj is still null when there is no case, the case has no photos, or no path matched,
			// and a GOODJOB set above is then overwritten. For example, a case with photos a.jpg
			// and b.jpg asked for c.jpg ends here with content c.jpg and UPLOADFILE_NOTINSERVICE.
			if (replyMsg.obj == null) {
				replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
				final CommonMessage info = new CommonMessage();
				if (getCurrentCase(service) == null) {
					info.setMsgId(R.string.str_msg_NOCASE_INSERVICE);
				} else {
					info.setContent(filePath);
					info.setMsgId(R.string.str_msg_UPLOADFILE_NOTINSERVICE);
				}
					
				try {
					replyMsg.obj = JSONUtility.convertToJSON(info);
				} catch (JSONException e) {
					log.e("execute", "CommonMessage convertToJSON failure " + e.getMessage(), e);
					throw new RemoteException();
				}
			}
			
			break;
		default:
			setNonSupportServiceReply(replyMsg);
			break;
		}

		return replyMsg;
	}

}
