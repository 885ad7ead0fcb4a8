/*
 * Starts the test server through AppHost, binds the app's service and drives LoginActivity by
 * typing into its fields and clicking its buttons. Each test then waits with AppHost.waitUntil for
 * the asynchronous answer and checks both the screens and the server's member records. Most tests
 * call startLogin first, since it waits for start-up to finish before any login is tried. logIn
 * only types and clicks, so callers wait themselves for the next activity, dialog or member id.
 * Server fields such as clockSkewSeconds are set before the activity is built so that start-up
 * sees them.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMessenger;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.protocols.messages.MarkMessage;
import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;

/**
 * App start, log in, forgot password, policy.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The server these tests log in against; its members are read back by id through member(n).
	 */
	private AppServer server;
	private CCFApplication app;

	@Before
	public void setUp() throws Exception {
		// The server is started before the service is bound, so the service has something to talk
		// to.
		server = AppHost.start();
		AppHost.bindService();
		app = (CCFApplication) org.robolectric.RuntimeEnvironment.getApplication();
	}

	private LoginActivity startLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// start-up is done once push registration is stored and the GETNOW answer closed the dialog
		AppHost.waitUntil(() -> !PrivatePreferenceManager.getInstance().getPreference(Constants.PREF_KEY_GCM_REG_ID, "", login).isEmpty()
				&& !AppHost.progressShowing());
		return login;
	}

	private void logIn(LoginActivity login, String vendno, String mobile, String pwd) {
		// The decor view is the root that AppHost.type searches for the field ids.
		View root = login.getWindow().getDecorView();
		AppHost.type(root, R.id.login_etVENDNO, vendno);
		AppHost.type(root, R.id.login_etMobile_No, mobile);
		AppHost.type(root, R.id.login_etPWD, pwd);
		login.findViewById(R.id.login_btnLogin).performClick();
	}

	@Test
	public void appStartStoresServerTimeGapSoThatRequestsAreAuthorised() {
		// The server clock runs 5000 seconds ahead; the auth key the app stores after start-up
		// must come out as that gap.
		server.clockSkewSeconds = 5000;
		LoginActivity login = startLogin();
		// A tolerance of one second allows for time passing between the server's clock reading and
		// the app's.
		AppHost.waitUntil(() -> Math.abs(app.getAuthKey() - 5000) <= 1);
		assertEquals(1, app.getAppVer());

		logIn(login, "12345678", "0911111111", "pass1111");
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		AppHost.nextActivity(login, HomeActivity.class);
		// After login, the push key the server holds for member 101 must equal the registration id
		// stored on the device.
		assertEquals(PrivatePreferenceManager.getInstance().getPreference(Constants.PREF_KEY_GCM_REG_ID, "", login),
				server.member(101).pushKey);
	}

	@Test
	public void startUpIsRedoneOnLoginWhenTheFirstTimeRequestFailed() {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the start-up request fails and only the connection toast appears;
		// the previous network info is kept so it can be restored.
		shadowOf(network).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppHost.waitUntil(() -> "網路連線異常，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));

		// The network comes back and the skew changes to 3000 only now, so an auth key of 3000
		// proves start-up ran again during login and was not left over from launch.
		shadowOf(network).setActiveNetworkInfo(online);
		server.clockSkewSeconds = 3000;
		logIn(login, "12345678", "0911111111", "pass1111");
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		AppHost.nextActivity(login, HomeActivity.class);
		assertEquals(3000, app.getAuthKey(), 1);
	}

	@Test
	public void eachEmptyFieldGivesItsAlert() {
		LoginActivity login = startLogin();
		// Each field is left empty in turn, and the alert names that field; confirmAlert closes it
		// so the next wait reads the new dialog.
		logIn(login, "", "0911111111", "pass1111");
		assertEquals("經銷商代號", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();
		logIn(login, "12345678", "", "pass1111");
		assertEquals("手機號碼", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();
		logIn(login, "12345678", "0911111111", "");
		assertEquals("密碼", AppHost.waitForDialogMessage());
	}

	@Test
	public void wrongPasswordGivesTheServersAlert() {
		LoginActivity login = startLogin();
		logIn(login, "12345678", "0911111111", "wrong");
		assertEquals("經銷商代號、手機號碼或密碼錯誤", AppHost.waitForDialogMessage());
		// A failed login must leave no member id in the app.
		assertEquals(null, app.getMemberId());
	}

	@Test
	public void approvedMemberLandsOnHomeGreetedByName() {
		LoginActivity login = startLogin();
		logIn(login, "12345678", "0911111111", "pass1111");
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeActivity home = AppHost.nextActivity(login, HomeActivity.class);
		assertEquals("您好，王小明", ((TextView) home.findViewById(R.id.hello_user)).getText().toString());
		// The login screen finishes once home opens, so back does not return to it.
		assertTrue(login.isFinishing());
		assertEquals("101", PrivatePreferenceManager.getInstance().getPreference(CCFApplication.PREF_MEMBER_ID, null, login));
		assertEquals(Constants.MEMBER_TYPE.GENERAL, app.getMEMBER_TYPE());
		// the service is told the session
		MarkMessage mark = new MarkMessage();
		// The last Messenger message is read back as a MarkMessage to show that the service was
		// told member 101.
		mark.readMessageData(ShadowMessenger.getLastMessageSent().getData());
		assertEquals("101", mark.getData().getMemberId());
	}

	/**
	 * The member type that the login answer gives decides the case input form: a CCF user searches
	 * for the company, headquarters get their own.
	 */
	@Test
	public void memberTypeDecidesTheCaseInputForm() {
		// The first member gets the vendor search shown and an empty vendor number.
		logIn(startLogin(), "87654321", "0922222222", "pass2222");
		AppHost.waitUntil(() -> app.getMemberId() != null);
		View form = TabsTest.current(TabsTest.openTab(TabActivity.INPUT_CASE)).getView();
		assertEquals(View.VISIBLE, form.findViewById(R.id.inputcase_layoutVENDNO_Search).getVisibility());
		assertEquals("", ((TextView) form.findViewById(R.id.editVENDNO)).getText().toString());

		logIn(startLogin(), "24681357", "0933333333", "pass3333");
		// The wait is for "103" rather than non-null, because the member id from the first login
		// is still set in the app.
		AppHost.waitUntil(() -> "103".equals(app.getMemberId()));
		form = TabsTest.current(TabsTest.openTab(TabActivity.INPUT_CASE)).getView();
		assertEquals(View.GONE, form.findViewById(R.id.inputcase_layoutVENDNO_Search).getVisibility());
		// The second member's form hides the search and fills in its own vendor number.
		assertEquals("24681357", ((TextView) form.findViewById(R.id.editVENDNO)).getText().toString());
	}

	@Test
	public void policyIsShownUntilTheMemberApprovesIt() {
		LoginActivity login = startLogin();
		// Member 104 has not approved the policy, so login opens PolicyActivity instead of home.
		logIn(login, "12345678", "0944444444", "pass4444");
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		PolicyActivity policy = AppHost.nextActivity(login, PolicyActivity.class);
		// The text is read only after the Next button becomes visible.
		AppHost.waitUntil(() -> policy.findViewById(R.id.policy_btnNext).getVisibility() == View.VISIBLE);
		assertEquals(server.data.policy, ((TextView) policy.findViewById(R.id.policy_tvpolicy_cnt)).getText().toString());

		policy.findViewById(R.id.policy_btnNext).performClick();
		assertEquals("請勾選同意條款", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();
		// Next without the box checked only shows an alert and leaves approvePolicy at 0 on the
		// server.
		assertEquals(0, server.member(104).approvePolicy);

		((CheckBox) policy.findViewById(R.id.policy_chkpolicy)).setChecked(true);
		policy.findViewById(R.id.policy_btnNext).performClick();
		AppHost.waitUntil(() -> shadowOf(policy).peekNextStartedActivity() != null);
		AppHost.nextActivity(policy, HomeActivity.class);
		assertEquals(1, server.member(104).approvePolicy);
	}

	@Test
	public void forgotPasswordAsksFirstThenShowsTheServersMessage() {
		LoginActivity login = startLogin();
		View root = login.getWindow().getDecorView();
		// The link opens a list of choices; choice 0 goes on with the request.
		login.findViewById(R.id.login_ltForgetPWD).performClick();
		AppHost.chooseItem(0);
		assertEquals("經銷商代號", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		AppHost.type(root, R.id.login_etVENDNO, "12345678");
		login.findViewById(R.id.login_ltForgetPWD).performClick();
		AppHost.chooseItem(0);
		assertEquals("手機號碼", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		AppHost.type(root, R.id.login_etMobile_No, "0911111111");
		login.findViewById(R.id.login_ltForgetPWD).performClick();
		// Choice 1 leaves the password as it was, which the next line confirms.
		AppHost.chooseItem(1);
		assertEquals("pass1111", server.member(101).pwd);
		login.findViewById(R.id.login_ltForgetPWD).performClick();
		AppHost.chooseItem(0);
		// With both fields filled, the server sets a new password and the message names the mobile
		// number.
		assertEquals("新密碼已發送至手機 0911111111", AppHost.waitForDialogMessage());
		assertNotEquals("pass1111", server.member(101).pwd);
		// The login screen stays open after a reset.
		assertFalse(login.isFinishing());
	}
}
