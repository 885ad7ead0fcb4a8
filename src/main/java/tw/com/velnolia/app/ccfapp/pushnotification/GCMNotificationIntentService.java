/*
 * Handles push intents handed over by GcmBroadcastReceiver on the IntentService worker thread. It
 * sorts each intent by its GCM message type: send errors and server deletions are only logged, and
 * regular messages become a system notification. sendNotification reads the extras keyed by
 * Config, builds a TabActivity intent whose extras pick the screen to open, posts it, then
 * broadcasts TabActivity.STR_ACTION so a running TabActivity can react. The finally block releases
 * the receiver's wake lock whether or not handling succeeded.
 */
package tw.com.velnolia.app.ccfapp.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import tw.com.velnolia.app.ccfapp.NotifyViewFragment;
import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.TabActivity;
import tw.com.velnolia.app.ccfapp.data.NotiObj;

public class GCMNotificationIntentService extends IntentService {

	// Sets an ID for the notification
	public static final int NOTIFICATION_ID = 0;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	public static final String TAG = "GCMNotificationIntentService";

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you
			// received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/*
				 * Filter messages based on message type; any message types
				 * not handled here are ignored.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					Log.i(TAG, "Send error: " + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					Log.i(TAG, "Deleted messages on server: "
							+ extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					// Post notification of received message.
					sendNotification(extras);
					Log.i(TAG, "Received: " + extras.toString());
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing extra or a non-numeric noti_type in
			// sendNotification, is only logged so the wake lock is still released.
			Log.e(TAG, "Push handling failure: " + e.getMessage(), e);
		} finally {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) {

		// All five extras must be present: a missing key makes get return null and toString throw.
		// noti_type must also parse as an integer.
		String strMESSAGE = extras.get(Config.MESSAGE_KEY).toString();
		String strContentTitle = extras.get(Config.CONTENTTITLE_KEY).toString();
		String strTicker = extras.get(Config.TICKER_TEXT_KEY).toString();
		int intNoti_Type = Integer.valueOf(extras.get(Config.NOTI_TYPE_KEY)
				.toString());
		String strNoti_Id = extras.get(Config.NOTI_ID_KEY).toString();

		Intent intent = new Intent(getApplicationContext(), TabActivity.class);
		Bundle bundle = new Bundle();
		// The bundle is attached only inside a matching branch, so an unknown type opens
		// TabActivity with no extras at all.
		bundle.putString(TabActivity.PUSH, "true");
		if (intNoti_Type == NotiObj.INT_NOTI_TYPE_CASE) {
			// Case
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.CASE_VIEW);
			bundle.putString(TabActivity.CASE_ID, strNoti_Id);
			intent.putExtras(bundle);

		} else if (intNoti_Type == NotiObj.INT_NOTI_TYPE_ADT) {
			// ADT

			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.NOTIFY_VIEW);

			// A non-numeric id falls back to 0 rather than aborting the notification; for example,
			// noti_id "abc" gives ADT id 0.
			int ADT_ID = 0;
			try {
				ADT_ID = Integer.valueOf(strNoti_Id);
			} catch (Exception e) {

			}
			bundle.putInt(NotifyViewFragment.STR_ADT_ID, ADT_ID);
			intent.putExtras(bundle);
		} else if (intNoti_Type == NotiObj.INT_NOTI_TYPE_CUST_SERVICE) {
			// Customer Service
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.CUST_SERVICE);
			intent.putExtras(bundle);
		}

		// Each setFlags call replaces the flags set before it rather than adding to them, so only
		// FLAG_ACTIVITY_CLEAR_TOP from the last call takes effect.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent from an earlier push,
		// so tapping opens with this push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// In milliseconds: no initial delay, buzz 500, pause 250, buzz 500.
		long[] vibraPattern = { 0, 500, 250, 500 };

		// BigTextStyle shows the full message when expanded, while the content text is the
		// collapsed line; auto-cancel removes the notification once tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.gcm_cloud)
				.setContentTitle(strContentTitle)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(strMESSAGE))
				.setContentText(strMESSAGE).setSound(alarmSound)
				.setVibrate(vibraPattern).setTicker(strTicker)
				.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		sendNotification_Tab();
	}

	/**
	 * Sends a broadcast carrying only the TabActivity action and no extras, so receivers learn
	 * only that a push arrived.
	 */
	private void sendNotification_Tab() {
		Intent broadcastActivityIntent = new Intent();
		broadcastActivityIntent
				.setAction(TabActivity.STR_ACTION);

		this.sendBroadcast(broadcastActivityIntent);
	}
}
