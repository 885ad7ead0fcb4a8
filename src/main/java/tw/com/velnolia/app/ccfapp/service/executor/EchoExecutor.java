/*
 * Shows the echo message's content as a long toast in the service's context, with no reply.
 */
package tw.com.velnolia.app.ccfapp.service.executor;

import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.EchoMessage;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.service.CommandExecutor;

public class EchoExecutor extends CommandExecutor {

	public EchoExecutor(CommunicateMessage commMsg) {
		super(commMsg);
	}

	@Override
	public Message execute(CCFService service, Message msg) throws RemoteException {
		EchoMessage echo = (EchoMessage) commMsg;
		Toast.makeText(service, echo.getContent(), Toast.LENGTH_LONG).show();
		// Returns null rather than a reply message; the toast is the only effect.
		return null;
	}

}
