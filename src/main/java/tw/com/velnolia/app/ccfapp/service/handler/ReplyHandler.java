/*
 * Handles replies coming back from the service. A success reply is unpacked into its command and
 * inner message and passed to processGoodjob, which subclasses override. A failure reply is
 * unpacked, any JSON text in it is turned into a CommonMessage, and processBad shows it as an
 * alert. processBad passes the context field to AlertUtility, so that field must be set before a
 * failure is handled.
 */
package tw.com.velnolia.app.ccfapp.service.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import tw.com.velnolia.app.ccfapp.data.system.CommonMessage;
import tw.com.velnolia.app.ccfapp.data.system.SystemMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.ReplyMessage;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.utils.JSONUtility;

public class ReplyHandler extends Handler {
	protected Logger log = new Logger(getClass());
	protected Context context;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB:
			// arg1 carries the command's ordinal; a value outside the Command enum throws
			// ArrayIndexOutOfBoundsException here.
			ServiceCommunicationProtocol.Command cmd = ServiceCommunicationProtocol.Command.values()[msg.arg1];
			ReplyMessage reply = new ReplyMessage(cmd, msg);
			reply.readMessageData(msg.getData());
			processGoodjob(cmd, reply.getReply());
			break;
		case ServiceCommunicationProtocol.WHAT_REPLY_BAD:
			ReplyMessage failure = new ReplyMessage(null, msg);
			failure.readMessageData(msg.getData());
			Message bad = failure.getReply();
			// The service's own messages come as JSON text; the others are the server's text.
			if (bad.obj instanceof String && ((String) bad.obj).startsWith("{")) {
				bad.obj = JSONUtility.transferToData((String) bad.obj, CommonMessage.class);
			}
			processBad(bad);
			break;
		default:
			break;
		}
		// The base Handler is called for every what value, after the processing above.
		super.handleMessage(msg);
	}

	/**
	 * Does nothing by default; subclasses override it to act on successful replies.
	 */
	protected void processGoodjob(ServiceCommunicationProtocol.Command cmd, Message message) {

	}

	/**
	 * Chooses the alert by the type of msg.obj. A SystemMessage shows its id as a system alert. A
	 * CommonMessage shows its content, or its message id when the content is empty. A plain string
	 * is shown as is. Any other object, or null, shows nothing.
	 */
	protected void processBad(Message msg) {
		if (msg.obj instanceof SystemMessage) {
			SystemMessage sysMsg = (SystemMessage) msg.obj;
			AlertUtility.showAlert(context, AlertUtility.ALERT_TYPE.SYSTEM, sysMsg.getMsgId());
		} else if (msg.obj instanceof CommonMessage) {
			CommonMessage commMsg = (CommonMessage) msg.obj;
			if (TextUtils.isEmpty(commMsg.getContent())) {
				AlertUtility.showAlert(context, AlertUtility.ALERT_TYPE.PROCESS_ERROR, commMsg.getMsgId());
			} else {
				AlertUtility.showAlert(context, AlertUtility.ALERT_TYPE.PROCESS_ERROR, commMsg.getContent());
			}
		} else if (msg.obj instanceof String) {
			String str = (String) msg.obj;
			AlertUtility.showAlert(context, AlertUtility.ALERT_TYPE.PROCESS_ERROR, str);
		}
	}
}
