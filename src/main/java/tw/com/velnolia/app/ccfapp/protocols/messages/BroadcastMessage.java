/*
 * Carries a broadcast with an action id, a text body and a TYPE across a Bundle. getBundle and
 * readMessageData use the same keys, and subclasses such as ServiceReplyBroadcast extend both by
 * calling super first, so the base keys are always written and read.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;

import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.utils.CommonUtils;

public class BroadcastMessage extends CommunicateMessage {
	
	public enum TYPE {
		MESSAGE, SERVICE_REPLY
	}
	
	public static final String RSC_KEY_TYPE = "BroadcastMessage.TYPE";
	
	protected String content;
	/**
	 * Every constructor replaces this initializer; it matters only as the value readMessageData
	 * keeps when RSC1 is absent.
	 */
	protected String MESSAGE_ID = ServiceCommunicationProtocol.BROADCAST_ACTION;
	protected TYPE type;
	
	public BroadcastMessage( String msgid ) {
		super(ServiceCommunicationProtocol.Command.BROADCAST);
		MESSAGE_ID = msgid;
		type = TYPE.MESSAGE;
	}
	
	public BroadcastMessage() {
		this(ServiceCommunicationProtocol.BROADCAST_ACTION);
	}

	@Override
	protected Bundle getBundle() {
		Bundle buffer = new Bundle();
		buffer.putInt(MessageKey.CMD.toString(), command.ordinal());
		buffer.putString(MessageKey.RSC1.toString(), MESSAGE_ID);
		buffer.putString(MessageKey.MSG.toString(), content);
		// TYPE travels by name, not by ordinal, so reordering the TYPE constants keeps existing
		// bundles readable.
		buffer.putString(RSC_KEY_TYPE, type.name());
		return buffer;
	}

	@Override
	public void readMessageData(Bundle buffer) {
		int order = buffer.getInt(MessageKey.CMD.toString());
		command = ServiceCommunicationProtocol.Command.values()[order];
		MESSAGE_ID = CommonUtils.getString(buffer.get(MessageKey.RSC1.toString()), MESSAGE_ID);
		content = CommonUtils.getString(buffer.get(MessageKey.MSG.toString()), "");
		// If RSC_KEY_TYPE is missing, the empty name makes valueOf throw IllegalArgumentException.
		type = TYPE.valueOf( CommonUtils.getString(buffer.get(RSC_KEY_TYPE), "") );
	}

	@Override
	public String summarizedInfo() {
		return "";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMESSAGE_ID() {
		return MESSAGE_ID;
	}

	public TYPE getType() {
		return type;
	}

}
