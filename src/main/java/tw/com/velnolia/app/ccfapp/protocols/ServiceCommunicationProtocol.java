/*
 * Constants shared by the app and its service: the broadcast action, reply status values and the
 * set of commands.
 */
package tw.com.velnolia.app.ccfapp.protocols;

public interface ServiceCommunicationProtocol {
	public static final String BROADCAST_ACTION = 
			"tw.com.velnolia.app.ccfapp"+".SERVICE_MESSAGE";
	

	int WHAT_REPLY_GOODJOB = 300;
	int WHAT_REPLY_INPROCESS = 301;
	int WHAT_REPLY_BAD = 302;

	public enum Command {
		MARK, CASE, ASK, BROADCAST, ECHO	
	}
}
