/*
 * Packs an ASK request into an Android Bundle and unpacks it again. getBundle writes the command
 * and the ProcessType as ordinals, plus an optional RSC2 string, and readMessageData restores the
 * same fields, so sender and receiver must share the same enum order.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;

import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.utils.CommonUtils;

public class AskMessage extends CommunicateMessage {
	
	public enum ProcessType {
		CASE_INFO, CASE_ID, UPLOAD_FILE
	}
	
	ProcessType type;
	String rsc2;
	
	public AskMessage() {
		super(ServiceCommunicationProtocol.Command.ASK);
	}
	
	public AskMessage(ProcessType _type) {
		this();
		type = _type;
	}
	
	@Override
	protected Bundle getBundle() {
		Bundle buffer = new Bundle();
		buffer.putInt(MessageKey.CMD.toString(), command.ordinal());
		// type must be set through the one-argument constructor before this runs; the no-argument
		// form leaves it null.
		buffer.putInt(MessageKey.RSC1.toString(), type.ordinal());
		if( rsc2 != null )
			buffer.putString(MessageKey.RSC2.toString(), rsc2);
		buffer.putString(MessageKey.MSG.toString(), this.summarizedInfo());
		return buffer;
	}
	
	@Override
	public void readMessageData(Bundle buffer) {
		int order = buffer.getInt(MessageKey.CMD.toString());
		command = ServiceCommunicationProtocol.Command.values()[ order ];
		
		// A missing RSC1 reads as 0, which maps to CASE_INFO.
		order = buffer.getInt(MessageKey.RSC1.toString());
		type = ProcessType.values()[ order ];
		
		rsc2 = CommonUtils.getString(buffer.get(MessageKey.RSC2.toString()), null);
	}
	
	@Override
	public String summarizedInfo() {
		return "";
	}

	public ProcessType getType() {
		return type;
	}
	
	public String getRsc2() {
		return rsc2;
	}
	
	public void setRsc2( String _rsc2 ) {
		rsc2 = _rsc2;
	}

}
