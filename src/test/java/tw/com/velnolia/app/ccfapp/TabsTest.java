/*
 * Drives TabActivity against the server replacement. Each test resets server and process state and
 * binds the service in setUp, usually stores a logged-in profile for member 101, and then builds
 * the tabs on the screen its intent names. current finds the screen shown inside a tab with two
 * lookups: the tab's container fragment by the current tag, then that container's child in the
 * framelayout. Waits run the main looper alongside the real clock, so that server answers from
 * background threads can arrive.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;

/**
 * The four tabs, the update offer, Back inside a tab, the settings
 * menu and the way back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Kept from setUp so a test can change server data, such as the app version, before the app
	 * asks for it.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
	}

	/**
	 * Takes the activity through create, start and resume, opening on the screen named by the
	 * DEFAULT_FRAT extra.
	 */
	static TabActivity openTab(String defaultFrat) {
		Intent intent = new Intent().putExtra(TabActivity.DEFAULT_FRAT, defaultFrat);
		return Robolectric.buildActivity(TabActivity.class, intent).setup().get();
	}

	/**
	 * The screen shown inside the container of the current tab.
	 */
	static Fragment current(TabActivity tabs) {
		// This lookup is not checked, so calling current before any tab is current throws
		// NullPointerException.
		Fragment container = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTag());
		return container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
	}

	@Test
	public void newerAppOnTheServerIsOffered() {
		// The server's version 2 is above the version 1 that loggedIn stores, so the update should
		// be offered.
		server.data.appVersion = 2;
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		TabActivity tabs = openTab(TabActivity.CASE_LIST);
		AppHost.waitUntil(() -> AppHost.listShowing() != null);
		assertEquals(server.data.updMsg, shadowOf(AppHost.listShowing()).getTitle().toString());
		// the second answer of the same day offers it no more
		AppHost.runFor(1000);
		// After another second exactly one dialog is still showing, so the later answer did not
		// open a second offer.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		// Item 0 is the yes entry. It should start a VIEW intent for the server's app URL.
		AppHost.chooseItem(0);
		Intent browser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.data.appUrl, browser.getDataString());
	}

	@Test
	public void backPopsInsideTheTabBeforeLeaving() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		TabActivity tabs = openTab(TabActivity.CASE_LIST);
		CaseListFragment list = (CaseListFragment) current(tabs);
		ListView rows = (ListView) list.getView().findViewById(R.id.caselist_listCASE);
		// The adapter is only set once the list answer arrives, so the wait checks for null before
		// it checks the count.
		AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// performItemClick needs the row's view. The id of 0 plays no part in the checks.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertTrue(current(tabs) instanceof CaseViewFragment);

		tabs.onBackPressed();
		// Idling the looper lets any fragment work that was posted finish before the screen is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(current(tabs) instanceof CaseListFragment);
		assertFalse(tabs.isFinishing());
		// Once the list is back at the root of the tab, a second Back leaves the activity.
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aRecreatedTabScreenShowsItsTabAndBackStillWorks() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
				new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.NOTIFY_LIST)).setup();
		controller.get().changeTab(TabActivity.TAB_2_TAG);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// turned, as a rotation does
		TabActivity tabs = controller.recreate().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(TabActivity.TAB_2_TAG, tabs.getCurrentTag());
		ListView rows = (ListView) current(tabs).getView().findViewById(R.id.caselist_listCASE);
		AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// A single Back finishes the activity here, so the restored tab has nothing to pop.
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void settingsMenuItemOpensSettings() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		TabActivity tabs = openTab(TabActivity.CUST_SERVICE);
		shadowOf(tabs).clickMenuItem(R.id.action_settings);
		AppHost.nextActivity(tabs, SettingsActivity.class);
	}

	@Test
	public void afterLogOutInSettingsTheTabsSendToLoginOnce() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
				new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.CASE_LIST)).setup();
		TabActivity tabs = controller.get();
		shadowOf(tabs).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = AppHost.nextActivity(tabs, SettingsActivity.class);
		// The tabs are stopped as they would be behind Settings, so the logout happens while they
		// are in the background.
		controller.pause().stop();
		settings.findViewById(R.id.settings_item_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Back on the login screen returns to the tabs
		controller.restart().start().resume();
		AppHost.runFor(1000);
		// Every intent the tabs started is drained and only the starts of LoginActivity are
		// counted. A count of 1 means the return to the tabs sent the user to login exactly once.
		int logins = 0;
		for (Intent next; (next = shadowOf(tabs).getNextStartedActivity()) != null;) {
			logins += next.getComponent().getClassName().equals(LoginActivity.class.getName()) ? 1 : 0;
		}
		assertEquals(1, logins);
	}

	@Test
	public void withoutLoginTheTabsSendTheUserToLogin() {
		TabActivity tabs = openTab(TabActivity.CASE_LIST);
		// With no stored profile, the tabs start login and finish themselves.
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}
}
