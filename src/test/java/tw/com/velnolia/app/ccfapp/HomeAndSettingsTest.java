/*
 * Walks the home and settings screens as member 101, logged in against the AppServer before each
 * test. Clicks are made on real views, and the started activity is taken with
 * AppHost.nextActivity. Password and profile checks read the server's member record, the
 * application and PrivatePreferenceManager, so a change has to reach all three.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;

/**
 * The home screen and its items, settings (change password, profile, log out).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {
	private AppServer server;
	private CCFApplication app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
		app = AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
	}

	@Test
	public void homeItemsOpenTheirTabsAndSettings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Paired by index with the expected tab tags: customer service opens tab 4 and
		// notifications tab 3.
		int[] items = { R.id.home_item_new_case, R.id.home_item_case_list, R.id.home_item_cust_service, R.id.home_item_notification };
		String[] tabs = { TabActivity.TAB_1_TAG, TabActivity.TAB_2_TAG, TabActivity.TAB_4_TAG, TabActivity.TAB_3_TAG };
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			TabActivity tab = AppHost.nextActivity(home, TabActivity.class);
			assertEquals(tabs[i], tab.getCurrentTag());
			// Whichever item opened it, the tab host holds all four tabs.
			assertEquals(4, ((FragmentTabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		}
		home.findViewById(R.id.home_item_settings).performClick();
		AppHost.nextActivity(home, SettingsActivity.class);
	}

	@Test
	public void settingsOpensItsItems() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_item_profile).performClick();
		ProfileActivity profile = AppHost.nextActivity(settings, ProfileActivity.class);
		// The profile shows the dealer id, name and phone of member 101.
		assertEquals("12345678", ((TextView) profile.findViewById(R.id.profile_tvDealerId)).getText().toString());
		assertEquals("王小明", ((TextView) profile.findViewById(R.id.profile_tvUserName)).getText().toString());
		assertEquals("0911111111", ((TextView) profile.findViewById(R.id.profile_tvPhone)).getText().toString());

		settings.findViewById(R.id.settings_item_chgPwd).performClick();
		AppHost.nextActivity(settings, ChgPwdActivity.class);
	}

	@Test
	public void changePasswordChecksTheInputsThenStoresTheNewOne() {
		ChgPwdActivity chg = Robolectric.buildActivity(ChgPwdActivity.class).setup().get();
		View root = chg.getWindow().getDecorView();
		// Each row gives the old, new and confirm passwords, then the expected dialog message. A
		// wrong old password, mismatched new ones and empty new ones are each refused.
		String[][] wrong = { { "nope", "new12345", "new12345", "原密碼錯誤" },
				{ "pass1111", "new12345", "other123", "新密碼不可空白，且須與確認密碼相同" },
				{ "pass1111", "", "", "新密碼不可空白，且須與確認密碼相同" } };
		for (String[] input : wrong) {
			AppHost.type(root, R.id.editOrgPwd, input[0]);
			AppHost.type(root, R.id.editNewPwd, input[1]);
			AppHost.type(root, R.id.editConfirmPwd, input[2]);
			chg.findViewById(R.id.buttonSubmit).performClick();
			assertEquals(input[3], AppHost.waitForDialogMessage());
			AppHost.confirmAlert();
		}
		// None of the refused attempts changed the server's record.
		assertEquals("pass1111", server.member(101).pwd);

		AppHost.type(root, R.id.editOrgPwd, "pass1111");
		AppHost.type(root, R.id.editNewPwd, "new12345");
		AppHost.type(root, R.id.editConfirmPwd, "new12345");
		// On success the new password is stored on the server, in the application and in private
		// preferences, and confirming the dialog leads back home.
		chg.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("密碼已變更", AppHost.waitForDialogMessage());
		assertEquals("new12345", server.member(101).pwd);
		assertEquals("new12345", app.getPwd());
		assertEquals("new12345", PrivatePreferenceManager.getInstance().getPreference(CCFApplication.PREF_USER_PWD, null, chg));
		AppHost.confirmAlert();
		AppHost.nextActivity(chg, HomeActivity.class);
	}

	@Test
	public void logOutClearsTheProfileAndShowsLogin() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_item_logout).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertNull(app.getMemberId());
		assertNull(PrivatePreferenceManager.getInstance().getPreference(CCFApplication.PREF_MEMBER_ID, null, settings));
		assertNull(PrivatePreferenceManager.getInstance().getPreference(CCFApplication.PREF_USER_PWD, null, settings));
	}
}
