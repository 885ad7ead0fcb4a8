/*
 * Checks crash reporting: onCreate installs CustomExceptionHandler over whatever default handler
 * was set. An exception escaping any thread is posted as an error log of the logged-in member,
 * then passed on to that earlier handler. ServerLog posts caught exceptions as well once sending
 * is switched on.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.core.CustomExceptionHandler;
import tw.com.velnolia.app.ccfapp.core.PrefData;
import tw.com.velnolia.app.ccfapp.core.ServerLog;
import tw.com.velnolia.app.ccfapp.host.AppHost;

/**
 * An uncaught exception goes to the server's error log, then to the handler before.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	/**
	 * The default handler is global to the JVM, so it is saved before each test and put back
	 * after.
	 */
	private Thread.UncaughtExceptionHandler original;

	@Before
	public void keep() {
		original = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		AppServer server = AppHost.start();
		CCFApplication app = AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		List<Throwable> before = new ArrayList<Throwable>();
		// Set before onCreate so the installed handler has this one to hand on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> before.add(e));
		app.onCreate();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);

		IllegalStateException crash = new IllegalStateException("boom", new ArithmeticException("zero"));
		// a plain thread, which has no looper
		Thread worker = new Thread(() -> {
			throw crash;
		});
		worker.start();
		worker.join();
		// The log is posted in the background, so its arrival is awaited; its content holds the
		// stack trace with its cause.
		AppHost.waitUntil(() -> server.data.errorLogs.size() == 1);
		AppServer.ErrorLog log = server.data.errorLogs.get(0);
		assertEquals("101", log.memberId);
		assertTrue(log.content.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(log.content.contains("Caused by: java.lang.ArithmeticException: zero"));
		assertEquals(1, before.size());
		// The earlier handler gets the very same object, not a copy.
		assertTrue(before.get(0) == crash);

		// a caught exception is sent too, once the app is set to send them
		new PrefData(app).SetIS_SEND_ERR(true);
		new ServerLog().sendToServer(new IllegalArgumentException("caught"));
		AppHost.waitUntil(() -> server.data.errorLogs.size() == 2);
		assertTrue(server.data.errorLogs.get(1).content.startsWith("java.lang.IllegalArgumentException: caught"));
	}
}
