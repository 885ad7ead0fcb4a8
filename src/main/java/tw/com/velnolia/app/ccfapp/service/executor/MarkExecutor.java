/*
 * Applies session data from a mark message to the application object. A non-empty member id means
 * all seven session fields replace the stored ones. An empty member id reloads the saved profile
 * instead. A reply is returned only when this fails.
 */
package tw.com.velnolia.app.ccfapp.service.executor;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.data.system.SessionData;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.MarkMessage;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.service.CommandExecutor;

public class MarkExecutor extends CommandExecutor {

	public MarkExecutor(CommunicateMessage commMsg) {
		super(commMsg);
	}

	@Override
	public Message execute(CCFService service, Message msg) throws RemoteException {
		MarkMessage mark = (MarkMessage) commMsg;
		CCFApplication app = service.getCCFApplication();
		Message replyMsg = null;
		try {
			SessionData newSession = mark.getData();
			// The member id alone picks the branch; the other fields are copied even when they are
			// empty.
			if (!TextUtils.isEmpty(newSession.getMemberId())) {
				app.setAuthKey(newSession.getAuthKey());
				app.setMemberId(newSession.getMemberId());
				app.setPwd(newSession.getPwd());
				app.setAppVer(newSession.getAppVer());
				app.setUserName(newSession.getUserName());
				app.setDealerId(newSession.getDealerId());
				app.setPhoneNo(newSession.getPhoneNum());
			} else {
				// reload profile
				app.loadProfile();
			}

		} catch (Exception e) {
			log.e("execute", "process sessionData failure!", e);
			// The reply is created only here, so success returns null and the sender hears back
			// only when processing threw.
			replyMsg = new Message();
			loadReplyMessage(msg, replyMsg);
			packageExceptionInfo(replyMsg, e);
		}
		return replyMsg;
	}

}
