/*
 * Base class for messages passed between the app and its service. A subclass fills a Bundle, and
 * packageMessage stamps the command's name into it under SERVICE_COMMAND. The static parsers read
 * that name back and choose a subclass by command. The caller then calls readMessageData on the
 * result to load its fields, as the manager does.
 */
package tw.com.velnolia.app.ccfapp.protocols;

import android.os.Bundle;
import android.os.Message;

import tw.com.velnolia.app.ccfapp.protocols.messages.AskMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.BroadcastMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.EchoMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.MarkMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.ServiceReplyBroadcast;
import tw.com.velnolia.app.ccfapp.utils.Logger;

public abstract class CommunicateMessage {
	public static final String SERVICE_COMMAND = "CM.COMMAND";
	public static final String MSG_KEY_RECEIVER_CALLBACK = "bundle.key.reply.callBack"; 
	
	protected Logger log = new Logger(getClass());
	
	protected ServiceCommunicationProtocol.Command command;

    /**
     * Key that the manager uses to look up listeners. The base returns an empty string, so every
     * type that does not override it shares that one key.
     */
    public String generalMessageKey() {
        return "";
    }

    /**
     * Used as Bundle keys through toString; the manager's sendCommand reads an int under CMD's
     * name for Message.what.
     */
    public enum MessageKey{CMD, MSG, RSC1, RSC2, RSC3, RSC4, EXT_DATA}

	public CommunicateMessage(ServiceCommunicationProtocol.Command command) {
		this.command = command;
	}
	
	protected abstract Bundle getBundle();
	public abstract String summarizedInfo();
	public abstract void readMessageData(Bundle data);
	
	public ServiceCommunicationProtocol.Command getCommand() {
		return this.command;
	}
	
	public Bundle packageMessage() {
		Bundle bundle = this.getBundle();
		bundle.putString(SERVICE_COMMAND, command.toString());
		return bundle;
	}

    public void packageMessage(Message msg) {
        // The command's ordinal becomes what, so reordering the Command enum changes the values
        // that receivers see.
        msg.what = command.ordinal();
        Bundle bundle = this.getBundle();
        bundle.putString(SERVICE_COMMAND, command.toString());
        msg.setData(this.getBundle());
    }
	
	/**
	 * Returns null for any command without a case. BROADCAST gives a ServiceReplyBroadcast only
	 * when the "BroadcastMessage.TYPE" entry equals SERVICE_REPLY.
	 */
	public static CommunicateMessage createCommunicateMessage(ServiceCommunicationProtocol.Command command, Bundle data) {

        CommunicateMessage cm = null;
		switch (command) {
			case MARK:
				cm = new MarkMessage();
				break;
			case CASE:
				// CASE is the only command whose subclass is built from the incoming data rather
				// than by a no-argument constructor.
				cm = CaseMessage.createMessage(data);
				break;
			case ASK:
				cm = new AskMessage();
				break;
			case BROADCAST:
				// The stored value must be the enum name as a String for equals to match; any
				// other value, or none, gives a plain BroadcastMessage.
				if(BroadcastMessage.TYPE.SERVICE_REPLY.name().equals(data.get(BroadcastMessage.RSC_KEY_TYPE))) {
                    cm = new ServiceReplyBroadcast();
                } else {
                    cm = new BroadcastMessage();
                }
				break;
			case ECHO:
				cm = new EchoMessage();
				break;
			default:
				;
		}
        return cm;
	}


	public static CommunicateMessage parseCommunicateMessage(Bundle data) {
		
		// valueOf throws NullPointerException when SERVICE_COMMAND is absent, and
		// IllegalArgumentException for a name that is not a Command.
		ServiceCommunicationProtocol.Command cmd = 
				ServiceCommunicationProtocol.Command.valueOf(data.getString(CommunicateMessage.SERVICE_COMMAND));
		
		return createCommunicateMessage(cmd, data);
	}

	public static CommunicateMessage parseCommunicateMessage(Message msg) {
		Bundle data = msg.getData();
		return parseCommunicateMessage(data);
	}
}
