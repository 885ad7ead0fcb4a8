/*
 * Scaffolding shared by the Robolectric tests. start resets the server replacement and the app's
 * static state, bindService wires CCFService in as the answer to the app's bind, and loggedIn
 * stores a profile as if a login had taken place. Tests call these in that order before they build
 * any activity. The other helpers run the main looper in step with the real clock, and they find,
 * read and press dialogs by scanning Robolectric's list of shown dialogs from the newest one back.
 */
package tw.com.velnolia.app.ccfapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.utils.ToastAgent;
import tw.com.velnolia.app.utils.CommonUtils;

/**
 * The phone around the app: the app server replacement on 127.0.0.1, the app pointed at it, the
 * service bound as the phone binds it, and a clean process for each test.
 */
public class AppHost {
	/**
	 * This counts blocks, as ShadowStatFs does. The volume is registered with twice this many
	 * blocks in total, so half of it is free.
	 */
	private static final int FREE_BLOCKS = 1 << 18;

	/**
	 * Fresh server data and process state; the app is pointed at the server before any request.
	 */
	public static AppServer start() throws Exception {
		AppServer server = AppServer.get();
		server.reset();
		Constants.AppServerHost = server.getBaseUrl();
		// a phone with 1 GiB of free internal storage
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		// These statics outlive a single test, so each one is set to null by reflection and
		// nothing from an earlier test carries over.
		clearStatic(ServiceCommunicationManager.class, "protocolManagement");
		clearStatic(CCFApplication.class, "profile");
		new CCFApplication(); // makes a fresh shared profile
		clearStatic(ToastAgent.class, "instance");
		Field cache = CommonUtils.class.getDeclaredField("commonCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		return server;
	}

	/**
	 * Builds CCFService and answers the app's bind for its action with it; the app's manager of
	 * the connection is made and connected, as the app start leaves it.
	 */
	public static CCFService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage ties the intent to the app's own package. The same intent is then the key
		// that the bind is matched against.
		Intent intent = new Intent(ServiceCommunicationManager.REMOTE_SERVICE_ID).setPackage(app.getPackageName());
		CCFService service = Robolectric.buildService(CCFService.class, intent).create().get();
		// Registers the service's binder, so that a bind for this intent connects to the result of
		// onBind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, CCFService.class),
				service.onBind(intent));
		// Called only for its side effect of creating the manager. Its bind is answered when the
		// looper idles on the next line.
		ServiceCommunicationManager.getInstence(app);
		shadowOf(Looper.getMainLooper()).idle();
		// the bind is not a start of a service that a test looks for
		shadowOf(app).clearStartedServices();
		return service;
	}

	/**
	 * The profile a login stores, for tests that start behind the login.
	 */
	public static CCFApplication loggedIn(AppServer server, int memberId, Constants.MEMBER_TYPE type) {
		AppServer.Member m = server.member(memberId);
		CCFApplication app = (CCFApplication) RuntimeEnvironment.getApplication();
		app.setMemberId(String.valueOf(m.memberId));
		app.setPwd(m.pwd);
		app.setUserName(m.name);
		app.setDealerId(m.vendno);
		app.setPhoneNo(m.mobile);
		// Version 1 is the baseline that TabsTest raises the server above, by setting the server's
		// version to 2, to get the update offer.
		app.setAppVer(1);
		app.setMEMBERTYPE(type);
		// The profile is saved only after every field has been set.
		app.saveProfile();
		return app;
	}

	/**
	 * Runs the main looper until the condition holds, its clock moving on with the real one;
	 * background requests go on meanwhile.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		// There is a wall-clock limit of 15 s. It fails with an AssertionError so that it reads as
		// a test failure.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// Each turn moves the looper clock on by 10 ms and runs whatever is due, then sleeps
			// 10 ms of real time so background threads can progress. For example, a post delayed
			// by 100 ms runs after about ten turns.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure instead of retrying.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper for that long, so that answers that show nothing have come.
	 */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// This rides on waitUntil, so any duration over 15000 ms always ends in the timeout
		// AssertionError.
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/**
	 * The message of the newest dialog once one with a message is showing.
	 */
	public static String waitForDialogMessage() {
		waitUntil(() -> dialogMessage() != null);
		// The message is read a second time because the condition's result is not kept.
		return dialogMessage();
	}

	public static boolean progressShowing() {
		// Only the latest dialog is looked at, so a progress dialog with a newer dialog on top
		// counts as not showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	public static String dialogMessage() {
		Dialog dialog = newestAlert();
		if (dialog == null) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		// Returns null when the message view is missing or hidden, so a dialog that shows only a
		// list yields no message.
		return (message != null && message.getVisibility() == View.VISIBLE) ? message.getText().toString() : null;
	}

	/**
	 * Chooses an entry of the newest list dialog, as the confirm dialogs (0 yes, 1 no) offer.
	 */
	public static void chooseItem(int which) {
		waitUntil(() -> listShowing() != null);
		// The click goes to the dialog's item listener. Idling then runs whatever that listener
		// posts.
		shadowOf(listShowing()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The newest showing alert that offers a list of choices.
	 */
	public static AlertDialog listShowing() {
		AlertDialog dialog = newestAlert();
		// getListView is non-null only for dialogs built with items, which separates choice lists
		// from message alerts.
		return (dialog != null && dialog.getListView() != null) ? dialog : null;
	}

	/**
	 * The newest alert that is showing, progress dialogs left aside.
	 */
	private static AlertDialog newestAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The list is in the order dialogs were shown and still holds dismissed ones, so it is
		// scanned from the end and each dialog's isShowing is checked.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			// ProgressDialog is a subclass of AlertDialog, so it has to be excluded explicitly.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/**
	 * Closes the newest alert with its confirm button.
	 */
	public static void confirmAlert() {
		// The negative button is used as the confirm button. If no alert is showing, this throws
		// NullPointerException.
		newestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Only the oldest intent not yet taken is examined, so any other start that came first
		// fails the check.
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		// The activity is set up from the intent that was actually started, so it receives its
		// extras.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void clearStatic(Class<?> cls, String name) throws Exception {
		// Works only for static fields, because the value is set on a null instance.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
