/*
 * Sends a MarkMessage, built from a fresh SessionData of the given application, through that
 * application's ServiceCommunicationManager instance; no reply is handled here.
 */
package tw.com.velnolia.app.ccfapp.service;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.data.system.SessionData;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;
import tw.com.velnolia.app.ccfapp.protocols.messages.MarkMessage;

public class ServiceKit {
	
	public static void remarkSession(CCFApplication app) {
		ServiceCommunicationManager serviceMgr = ServiceCommunicationManager.getInstence(app);
		
		MarkMessage mark = new MarkMessage(new SessionData(app));
		serviceMgr.sendCommand(mark.packageMessage());
	}
}
