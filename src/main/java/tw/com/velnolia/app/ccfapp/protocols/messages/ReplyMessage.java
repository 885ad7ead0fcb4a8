/*
 * Wraps an Android Message as the reply to a given command. getBundle flattens its what, arg1,
 * arg2 and String obj into RSC1 to RSC3 and MSG, and readMessageData builds a new Message from
 * those keys.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.utils.CommonUtils;

public class ReplyMessage extends CommunicateMessage {
	
	private Message reply;
	
	public ReplyMessage( ServiceCommunicationProtocol.Command _cmd, Message _reply ) {
		super(_cmd);
		reply = _reply;
	}
	
	public ReplyMessage( ServiceCommunicationProtocol.Command _cmd ) {
		this( _cmd, null );
	}

	@Override
	protected Bundle getBundle() {
		Bundle buffer = new Bundle();
		buffer.putInt(MessageKey.CMD.toString(), command.ordinal());
		// reply must be set through the two-argument constructor or setReply before this runs, and
		// its obj must be a String or null because of the cast below.
		buffer.putInt(MessageKey.RSC1.toString(), reply.what);
		buffer.putInt(MessageKey.RSC2.toString(), reply.arg1);
		buffer.putInt(MessageKey.RSC3.toString(), reply.arg2);
		buffer.putString(MessageKey.MSG.toString(), (String) reply.obj);
		return buffer;
	}

	@Override
	public void readMessageData(Bundle buffer) {
		int order = buffer.getInt(MessageKey.CMD.toString());
		command = ServiceCommunicationProtocol.Command.values()[order];
		reply = new Message();
		reply.what = buffer.getInt(MessageKey.RSC1.toString());
		reply.arg1 = buffer.getInt(MessageKey.RSC2.toString());
		reply.arg2 = buffer.getInt(MessageKey.RSC3.toString());
		
		String content = CommonUtils.getString(buffer.get(MessageKey.MSG.toString()), null);
		// An empty or missing MSG leaves obj null, so an empty string that was sent is read back
		// as null.
		if( !TextUtils.isEmpty(content) ) {
			reply.obj = content;
		}
	}

	@Override
	public String summarizedInfo() {
		return "";
	}

	public Message getReply() {
		return reply;
	}

	public void setReply(Message reply) {
		this.reply = reply;
	}

}
