/*
 * Callback that the manager calls with each parsed message delivered under the key it registered
 * for.
 */
package tw.com.velnolia.app.ccfapp.protocols;

public interface OnServiceMessageReceiver {
	
	public void onMessageReceiver(CommunicateMessage cm);
	public void destroy();
}
