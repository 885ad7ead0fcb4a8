/*
 * Keeps connectivity in a flag that connectivity broadcasts update and that isOnline(Context)
 * overwrites with a live query of the active network; isOnline() returns only the last stored
 * value and queries nothing.
 */
package tw.com.velnolia.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateKeeper extends BroadcastReceiver {

	/**
	 * Starts true, so isOnline() reports online until a broadcast or a query says otherwise.
	 */
	boolean network = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo mNetworkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				network = false;
			} else {
				// Without network info in the extras, the flag keeps its previous value.
				if (mNetworkInfo != null)
					network = checkoutNetwork(context, mNetworkInfo);
			}
		}
	}

	public boolean checkoutNetwork(Context context, NetworkInfo networInfo) {
		if (networInfo == null || networInfo.getState() != NetworkInfo.State.CONNECTED)
			return false;
		else
			return true;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		network = netInfo != null && netInfo.isConnected();
		return network;
	}

	public boolean isOnline() {
		return network;
	}
}
