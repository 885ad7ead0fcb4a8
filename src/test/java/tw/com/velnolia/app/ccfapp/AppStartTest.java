package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
	}

	@Test
	public void caseListItemOfHomeOpensTheTabsOnTheCaseList() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_item_case_list).performClick();
		TabActivity tabs = AppHost.nextActivity(home, TabActivity.class);

		FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals(4, host.getTabWidget().getTabCount());
		assertEquals(TabActivity.TAB_2_TAG, host.getCurrentTabTag());
		Fragment container = tabs.getSupportFragmentManager().findFragmentByTag(TabActivity.TAB_2_TAG);
		assertTrue(container.getChildFragmentManager().findFragmentById(R.id.container_framelayout) instanceof CaseListFragment);
	}
}
