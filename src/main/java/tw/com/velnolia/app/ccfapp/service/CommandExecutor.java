/*
 * Base for the service-side handlers of incoming commands. The static getExecutor picks a concrete
 * handler from the command, execute turns the request into a reply Message, and the final helpers
 * pass case work straight to CCFService. Subclasses hold the decoded CommunicateMessage in
 * commMsg. Before filling what and obj, they call loadReplyMessage so each reply carries the
 * command ordinal and the caller's callback key. The two error helpers give a shared
 * WHAT_REPLY_BAD shape whose obj is a SystemMessage as JSON.
 */
package tw.com.velnolia.app.ccfapp.service;

import android.os.Message;
import android.os.RemoteException;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.data.system.SystemMessage;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.service.executor.AskExecutor;
import tw.com.velnolia.app.ccfapp.service.executor.BroadcastExecutor;
import tw.com.velnolia.app.ccfapp.service.executor.CaseExecutor;
import tw.com.velnolia.app.ccfapp.service.executor.EchoExecutor;
import tw.com.velnolia.app.ccfapp.service.executor.MarkExecutor;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.utils.CommonUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public abstract class CommandExecutor {
	
	protected CommunicateMessage commMsg;
	
	protected Logger log = new Logger(getClass());
	
	public CommandExecutor(CommunicateMessage commMsg) {
		this.commMsg = commMsg;
	}
	
	/**
	 * Must run on each new reply before it is returned. arg1 gets the command's ordinal. The
	 * callback key, chosen by CommonUtils.getString from the request's MSG_KEY_RECEIVER_CALLBACK
	 * value and commMsg.generalMessageKey(), is copied into the reply's data under the same key.
	 */
	protected void loadReplyMessage(Message msg, Message replyMsg) {
		replyMsg.arg1 = commMsg.getCommand().ordinal();
		
		String callBackKey = CommonUtils.getString(msg.getData().getString(CommunicateMessage.MSG_KEY_RECEIVER_CALLBACK), commMsg.generalMessageKey());
		
		replyMsg.getData().putString(CommunicateMessage.MSG_KEY_RECEIVER_CALLBACK, callBackKey);
	}
	
	
	/**
	 * Returns the reply to send back, or null where a handler builds none; a RemoteException
	 * signals that the reply could not be built.
	 */
	public abstract Message execute(CCFService service, Message msg) throws RemoteException;
	
	protected void setNonSupportServiceReply(Message replyMsg) throws RemoteException {
		replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
		
		SystemMessage err = new SystemMessage();
		err.setMsgId(R.string.str_msg_NONSUPPORT_SERVICE_TYPE);
		
		try {
			// A JSON failure is logged and rethrown as a RemoteException with no message or cause.
			replyMsg.obj = JSONUtility.convertToJSON(err);
		} catch (JSONException e) {
			log.e("execute", "SystemMessage convertToJSON failure " + e.getMessage(), e);
			throw new RemoteException();
		}
	}
	
	protected void packageExceptionInfo(Message replyMsg, Throwable t) throws RemoteException {
		replyMsg.what = ServiceCommunicationProtocol.WHAT_REPLY_BAD;
		
		SystemMessage err = new SystemMessage();
		err.setMsgId(R.string.str_err_EXCEPTION);
		
		try {
			replyMsg.obj = JSONUtility.convertToJSON(err);
		} catch (JSONException e) {
			log.e("execute", "SystemMessage convertToJSON failure " + e.getMessage(), e);
			throw new RemoteException();
		}
	}
	
	/**
	 * CASE and ASK go through the instance getExecutor, which subclasses may override to hand back
	 * a more specific handler; any command without a case here returns null.
	 */
	public static CommandExecutor getExecutor(ServiceCommunicationProtocol.Command command, CommunicateMessage msg) {
		CommandExecutor retExecutor = null;
		
		switch (command) {
		case MARK:
			retExecutor = new MarkExecutor(msg);
			break;
		case CASE:
			retExecutor = new CaseExecutor(msg).getExecutor();
			break;
		case ASK:
			retExecutor = new AskExecutor(msg).getExecutor();
			break;
		case BROADCAST:
			retExecutor = new BroadcastExecutor(msg);
			break;
		case ECHO:
			retExecutor = new EchoExecutor(msg);
			break;
		}
		
		return retExecutor;
	}
	
	public CommandExecutor getExecutor() {
		return this;
	}
	
	protected final Message genReplyMessage(Message msg, int replyWhat) {
		return null;
	}
	
	protected final void resetCase(CCFService service) {
		service.resetCase();
	}
	
	protected final void initCase(CCFService service, String custId) {
		service.initCase(custId);
	}
	
	protected final void initCase(CCFService service, SubmitCaseInfo caseInfo) {
		service.initCase(caseInfo);
	}
	
	protected final void putUpload(CCFService service, String caseId, CasePhoto... uploads) {
		service.putUpload(caseId, uploads);
	}
	
	protected final SubmitCaseInfo getCurrentCase(CCFService service) {
		return service.getCurrentCase();
	}
	
	protected final int checkCasePhoto(CCFService service, CasePhoto photo) {
		return service.checkCasePhoto(photo);
	}
}
