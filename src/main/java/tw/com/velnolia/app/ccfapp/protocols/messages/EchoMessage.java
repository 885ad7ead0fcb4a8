/*
 * Round-trips a single text value under the MSG key for the ECHO command and reports that same
 * text as its summary.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;

import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.utils.CommonUtils;

public class EchoMessage extends CommunicateMessage {
	
	String content;
	
	public EchoMessage() {
		super(ServiceCommunicationProtocol.Command.ECHO);
	}
	
	@Override
	protected Bundle getBundle() {
		Bundle buffer = new Bundle();
		buffer.putInt(MessageKey.CMD.toString(), command.ordinal());
		// content may still be null here; putString then stores a null value under MSG.
		buffer.putString(MessageKey.MSG.toString(), content);
		return buffer;
	}
	
	@Override
	public void readMessageData(Bundle buffer) {
		int order = buffer.getInt(MessageKey.CMD.toString());
		command = ServiceCommunicationProtocol.Command.values()[ order ];
		
		// An absent MSG restores as an empty string, while summarizedInfo on a sender never given
		// content returns null.
		content = CommonUtils.getString(buffer.get(MessageKey.MSG.toString()), "");
	}
	
	@Override
	public String summarizedInfo() {
		return getContent();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String _content) {
		content = _content;
	}

}
