/*
 * Broadcasts a service reply by adding three integers, WHAT, CMD and RSC4, under RSC2 to RSC4.
 * These sit on top of BroadcastMessage's keys, which already use CMD, RSC1, MSG and the type key,
 * so the slots do not collide.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;

public class ServiceReplyBroadcast extends BroadcastMessage {
	
	protected int WHAT;
	protected int CMD;
	protected int RSC4;
	
	public ServiceReplyBroadcast() {
		super();
		// Set after super() because the parent constructor always sets MESSAGE; on the receiving
		// side, readMessageData restores type from the bundle instead.
		this.type = TYPE.SERVICE_REPLY;
	}

	@Override
	public String generalMessageKey() {
		return ServiceCommunicationManager.SML_KEY_SERVICE_REPLY;
	}
	
	@Override
	protected Bundle getBundle() {
		Bundle bundle = super.getBundle();
		bundle.putInt(MessageKey.RSC2.toString(), WHAT);
		bundle.putInt(MessageKey.RSC3.toString(), CMD);
		bundle.putInt(MessageKey.RSC4.toString(), RSC4);
		
		return bundle;
	}
	
	@Override
	public void readMessageData(Bundle bundle) {
		super.readMessageData(bundle);
		WHAT = bundle.getInt(MessageKey.RSC2.toString());
		CMD = bundle.getInt(MessageKey.RSC3.toString());
		RSC4 = bundle.getInt(MessageKey.RSC4.toString());
	}

	public int getWHAT() {
		return WHAT;
	}

	public void setWHAT(int wHAT) {
		WHAT = wHAT;
	}

	public int getCMD() {
		return CMD;
	}

	public void setCMD(int cMD) {
		CMD = cMD;
	}

	public int getRSC4() {
		return RSC4;
	}

	public void setRSC4(int rSC4) {
		RSC4 = rSC4;
	}

}
