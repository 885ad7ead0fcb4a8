/*
 * Checks push handling inside Robolectric. deliver sends the push as an ordered broadcast, expects
 * the receiver to start GCMNotificationIntentService, then builds that service and calls
 * onHandleIntent on the test thread. openFromNotification takes the posted notification's content
 * intent and builds TabActivity from it, and current reads the screen inside the current tab.
 * setUp gives each test a fresh server, a bound service and logged-in member 101.
 */
package tw.com.velnolia.app.ccfapp.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.CaseViewFragment;
import tw.com.velnolia.app.ccfapp.CustServiceListFragment;
import tw.com.velnolia.app.ccfapp.NotifyViewFragment;
import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.TabActivity;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;

/**
 * A push as the phone delivers it, a broadcast to GcmBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private AppServer server;
	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		app = RuntimeEnvironment.getApplication();
		// Robolectric's shadow of this manager keeps the posted notifications and reads them back
		// by id.
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Intent push(String type, String id) {
		// The extras copy a message payload. In these tests noti_type picks the tab and screen,
		// and noti_id picks the item shown.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", "您有一則新通知");
		intent.putExtra("contentTitle", "SampleCo");
		intent.putExtra("tickerText", "新通知");
		intent.putExtra("noti_type", type);
		intent.putExtra("noti_id", id);
		return intent;
	}

	/**
	 * Sent as Google's side sends it, an ordered broadcast; the receiver of the manifest hands it
	 * on, and the service it starts posts the notification.
	 */
	private void deliver(Intent push) {
		app.sendOrderedBroadcast(push, null);
		// The broadcast runs on the main looper, so the looper is idled before looking for the
		// started service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called directly, so the notification has been posted by the time
		// deliver returns.
		Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().get().onHandleIntent(started);
	}

	private TabActivity openFromNotification() {
		// The notification is read by the fixed NOTIFICATION_ID, so whatever was last posted under
		// that id is the one opened.
		Notification posted = shadowOf(notifications).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
		// getSavedIntent gives back the intent the PendingIntent was made from, which is what a
		// tap would start.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(TabActivity.class, tap).setup().get();
	}

	/**
	 * This is the same lookup as TabsTest.current. It returns Object, so each check casts to the
	 * screen it expects.
	 */
	private static Object current(TabActivity tabs) {
		return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTag()).getChildFragmentManager()
				.findFragmentById(R.id.container_framelayout);
	}

	@Test
	public void eachTypeOpensTheTabsOnItsScreen() {
		// Type 1 with a case id should open TAB_2_TAG on that case's view.
		deliver(push("1", "A0002"));
		Notification posted = shadowOf(notifications).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
		assertEquals("SampleCo", shadowOf(posted).getContentTitle().toString());
		assertEquals("您有一則新通知", shadowOf(posted).getContentText().toString());
		TabActivity tabs = openFromNotification();
		assertEquals(TabActivity.TAB_2_TAG, tabs.getCurrentTag());
		assertEquals("A0002", ((CaseViewFragment) current(tabs)).getArguments().getString(CaseViewFragment.STR_CASE_ID));

		// Type 2 carries the id as the string "1". The view's arguments hold it as the int 1.
		deliver(push("2", "1"));
		tabs = openFromNotification();
		assertEquals(TabActivity.TAB_3_TAG, tabs.getCurrentTag());
		assertEquals(1, ((NotifyViewFragment) current(tabs)).getArguments().getInt(NotifyViewFragment.STR_ADT_ID));

		// Type 3 should open the customer service list on TAB_4_TAG. Its id is not checked.
		deliver(push("3", "1"));
		tabs = openFromNotification();
		assertEquals(TabActivity.TAB_4_TAG, tabs.getCurrentTag());
		assertTrue(current(tabs) instanceof CustServiceListFragment);
	}

	@Test
	public void aPushToOpenTabsShowsItsPageOnceThere() {
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
				new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.NOTIFY_LIST)).setup();
		TabActivity tabs = controller.get();
		TabWidget tabWidget = (TabWidget) tabs.findViewById(android.R.id.tabs);
		// Child 0 is selected first, so the later move to TAB_3_TAG can only come from the push
		// and not from the starting intent.
		tabWidget.getChildAt(0).performClick();
		deliver(push("2", "1"));
		Notification posted = shadowOf(notifications).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
		// the phone pauses the screen, hands it the tap's intent and resumes it
		controller.pause().newIntent(shadowOf(posted.contentIntent).getSavedIntent()).resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabActivity.TAB_3_TAG, tabs.getCurrentTag());
		assertEquals(1, ((NotifyViewFragment) current(tabs)).getArguments().getInt(NotifyViewFragment.STR_ADT_ID));
		// the push is followed once: later returns keep the tab the user picks
		tabWidget.getChildAt(3).performClick();
		// A later pause and resume must leave the fourth tab, which the user picked at child index
		// 3, in place.
		controller.pause().resume();
		assertEquals(TabActivity.TAB_4_TAG, tabs.getCurrentTag());
	}

	@Test
	public void aBadPayloadPostsNothing() {
		// A type that is not one of the expected values should post nothing. size counts every
		// notification posted.
		deliver(push("case", "A0002"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void anOpenTabActivityRefreshesItsBadge() {
		Intent intent = new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.CASE_LIST);
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		// Child 2 is the third tab, and its badge shows the count the server returns.
		TextView badge = (TextView) ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildAt(2).findViewById(R.id.tabcontent_tvBadge);
		AppHost.waitUntil(() -> "2".equals(badge.getText().toString()));

		// The server data is changed before the push, so the refresh that the push triggers in the
		// open tabs reads 3 instead of 2.
		server.data.notifications.get(2).isRead = 2;
		deliver(push("3", "1"));
		AppHost.waitUntil(() -> "3".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
