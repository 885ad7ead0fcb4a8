/*
 * Points the received intent at GCMNotificationIntentService in this package and starts it through
 * WakefulBroadcastReceiver. The wake lock stays held until the service calls
 * completeWakefulIntent.
 */
package tw.com.velnolia.app.ccfapp.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push intent and hands it, under a wake lock, to GCMNotificationIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// Marks the broadcast as handled for an ordered sender.
		setResultCode(Activity.RESULT_OK);
	}
}
