/*
 * Turns a broadcast request into an Android broadcast sent through the service; the intent's
 * action is the message's MESSAGE_ID and its extras are the message's packaged form.
 */
package tw.com.velnolia.app.ccfapp.service.executor;

import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.BroadcastMessage;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.service.CommandExecutor;

public class BroadcastExecutor extends CommandExecutor {

	public BroadcastExecutor(CommunicateMessage commMsg) {
		super(commMsg);
	}

	@Override
	public Message execute(CCFService service, Message msg) throws RemoteException {
		final BroadcastMessage broadcast = (BroadcastMessage) commMsg;
		
		Intent intent = new Intent(broadcast.getMESSAGE_ID());
		intent.putExtras(broadcast.packageMessage());
		service.sendBroadcast(intent);

		// No reply message is built for this command.
		return null;
	}

}
