/*
 * Drives CCFService the way the screens do, through ServiceCommunicationManager, after AppHost has
 * started the server, bound the service and logged in member 101. ask clears the recorded replies,
 * sends a packaged message with replyTo, and waits until the ReplyHandler has recorded the answer.
 * Commands sent without a reply Messenger are checked by their effects: app fields, server
 * records, broadcasts, toasts or files. Reply codes 300 and 302 are compared as the service
 * returns them, with obj carrying an id or a JSON SubmitCaseInfo.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.data.system.SessionData;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.host.DeviceImages;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.OnServiceMessageReceiver;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.AskMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.BroadcastMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseAPIMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.EchoMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.MarkMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.ServiceReplyBroadcast;
import tw.com.velnolia.app.ccfapp.service.CCFService;
import tw.com.velnolia.app.ccfapp.service.handler.ReplyHandler;
import tw.com.velnolia.app.ccfapp.utils.StorageUtility;
import tw.com.velnolia.app.utils.JSONUtility;

/**
 * CCFService over its Messenger, as the screens use it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {
	private AppServer server;
	private CCFApplication app;
	private ServiceCommunicationManager manager;
	/**
	 * Filled by the reply handler and read by ask once the wait is over.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private Messenger replyTo;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
		app = AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		manager = ServiceCommunicationManager.getInstence(app);
		replyTo = new Messenger(new ReplyHandler() {
			@Override
			protected void processGoodjob(ServiceCommunicationProtocol.Command cmd, Message message) {
				// Each message is copied because a Handler's message is recycled after it is
				// dispatched.
				replies.add(Message.obtain(message));
			}

			@Override
			protected void processBad(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
	}

	/**
	 * Sends the message and waits for the service's answer.
	 */
	private Message ask(CommunicateMessage message) {
		// Clearing first makes replies.get(0) the answer to this command.
		replies.clear();
		manager.sendCommand(message.packageMessage(), replyTo);
		AppHost.waitUntil(() -> !replies.isEmpty());
		return replies.get(0);
	}

	private static SubmitCaseInfo caseInfo(String caseId, String custId, CasePhoto... photos) {
		SubmitCaseInfo info = new SubmitCaseInfo();
		info.setCaseId(caseId);
		info.setCustId(custId);
		// No photos is sent as null, not as an empty array.
		info.setPhotos(photos.length > 0 ? photos : null);
		return info;
	}

	@Test
	public void markKeepsTheSessionItIsGiven() {
		// The session is captured for member 102 before the app's fields are changed to 101, so
		// marking with it must bring back 102 with that member's name and password.
		AppHost.loggedIn(server, 102, Constants.MEMBER_TYPE.CCFUSER);
		MarkMessage mark = new MarkMessage(new SessionData(app));
		app.setMemberId("101");
		app.setUserName("");
		manager.sendCommand(mark.packageMessage());
		AppHost.waitUntil(() -> "102".equals(app.getMemberId()));
		assertEquals("陳美玲", app.getUserName());
		assertEquals("pass2222", app.getPwd());

		// without a member the service reloads the stored profile
		app.setMemberId(null);
		manager.sendCommand(new MarkMessage(new SessionData()).packageMessage());
		AppHost.waitUntil(() -> "102".equals(app.getMemberId()));
	}

	@Test
	public void resetCaseIsWhatAskAnswers() {
		Message none = ask(new AskMessage(AskMessage.ProcessType.CASE_ID));
		// Before any case is set, asking for the case id answers 302.
		assertEquals(302, none.what);

		manager.sendCommand(new CaseMessage(CaseMessage.ProcessType.RESET_CASE, caseInfo("A0002", "B234567890")).packageMessage());
		// After RESET_CASE the answer is 300, with the case id in obj.
		Message id = ask(new AskMessage(AskMessage.ProcessType.CASE_ID));
		assertEquals(300, id.what);
		assertEquals("A0002", id.obj);
		Message info = ask(new AskMessage(AskMessage.ProcessType.CASE_INFO));
		// CASE_INFO answers with the case as a SubmitCaseInfo JSON string.
		assertEquals("B234567890", ((SubmitCaseInfo) JSONUtility.transferToData((String) info.obj, SubmitCaseInfo.class)).getCustId());
	}

	@Test
	public void newCaseIsFiledThenDone() throws Exception {
		// With no case id the server creates the case and the id comes back in the JSON.
		Message created = ask(new CaseAPIMessage(CaseMessage.ProcessType.NEW_CASE, caseInfo(null, "F123456789")));
		assertEquals(300, created.what);
		String caseId = ((SubmitCaseInfo) JSONUtility.transferToData((String) created.obj, SubmitCaseInfo.class)).getCaseId();
		assertEquals("F123456789", server.findCase(caseId).custIdNo);
		assertEquals(101, server.findCase(caseId).memberId);
		assertEquals(caseId, ask(new AskMessage(AskMessage.ProcessType.CASE_ID)).obj);

		Message done = ask(new CaseAPIMessage(CaseMessage.ProcessType.CASE_DONE, caseInfo(caseId, null)));
		assertEquals(300, done.what);
		// arg2 carries the ordinal of the process type being answered.
		assertEquals(CaseMessage.ProcessType.CASE_DONE.ordinal(), done.arg2);
		assertEquals(1, server.findCase(caseId).status);
		// Once the case is done the service holds no case, so the answer is 302 again.
		assertEquals(302, ask(new AskMessage(AskMessage.ProcessType.CASE_ID)).what);
	}

	@Test
	public void broadcastAndEcho() {
		List<String> received = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getStringExtra(CommunicateMessage.MessageKey.MSG.toString()));
			}
		}, new IntentFilter("tw.com.velnolia.app.ccfapp.TEST"));
		BroadcastMessage broadcast = new BroadcastMessage("tw.com.velnolia.app.ccfapp.TEST");
		broadcast.setContent("hello");
		manager.sendCommand(broadcast.packageMessage());
		AppHost.waitUntil(() -> received.contains("hello"));

		EchoMessage echo = new EchoMessage();
		echo.setContent("echo!");
		manager.sendCommand(echo.packageMessage());
		// Echo shows its content as a toast.
		AppHost.waitUntil(() -> "echo!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCommandSentBeforeTheBindCompletesGoesOutOnceConnected() throws Exception {
		// Starting again without binding leaves no bound manager, so the echo must wait for the
		// bind and go out after it.
		AppHost.start(); // a new process: no manager yet
		EchoMessage echo = new EchoMessage();
		echo.setContent("early");
		ServiceCommunicationManager.getInstence(app).sendCommand(echo.packageMessage());
		AppHost.waitUntil(() -> "early".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void capturePicturesOlderThanFourteenDaysAreCleanedUp() throws Exception {
		File root = new File(StorageUtility.getCurrentCaptureRoot(app)).getParentFile();
		// Folder names are days in yyyyMMdd, one from 20 days ago and one from 10 days ago, with
		// 86400000 ms per day.
		String old = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 20L * 86400000));
		String recent = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 10L * 86400000));
		File stale = DeviceImages.jpeg(new File(root, old), "a.jpg", 10, 10, Color.RED);
		File kept = DeviceImages.jpeg(new File(root, recent), "b.jpg", 10, 10, Color.RED);
		// A non-picture file in the old folder must be left in place.
		File other = new File(new File(root, old), "note.txt");
		other.createNewFile();
		// Creating the service starts the cleanup; only the JPEG in the folder older than fourteen
		// days is removed.
		Robolectric.buildService(CCFService.class).create();
		AppHost.waitUntil(() -> !stale.exists());
		assertTrue(kept.exists());
		assertTrue(other.exists());
	}

	@Test
	public void newCaseScreenWithoutACaseShowsTheOneTheServiceHolds() throws Exception {
		TabActivity tabs = TabsTest.openTab(TabActivity.INPUT_CASE);
		// The tab's container fragment is used to push a NewCaseFragment with empty arguments, so
		// the screen has no case id of its own.
		BaseContainerFragment tab = (BaseContainerFragment) tabs.getSupportFragmentManager().findFragmentByTag(TabActivity.TAB_1_TAG);
		NewCaseFragment screen = new NewCaseFragment();
		screen.setArguments(new android.os.Bundle());
		tab.replaceFragment(screen, true);
		// the service holds none and says so
		assertEquals("目前沒有進行中的案件", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		File picture = DeviceImages.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), "q.jpg", 320, 240, Color.BLUE);
		// The service is given case A0002 with one photo, so a new screen should show that
		// customer id and one picture.
		manager.sendCommand(new CaseMessage(CaseMessage.ProcessType.RESET_CASE,
				caseInfo("A0002", "B234567890", new CasePhoto(picture))).packageMessage());
		screen = new NewCaseFragment();
		screen.setArguments(new android.os.Bundle());
		tab.replaceFragment(screen, true);
		View view = screen.getView();
		AppHost.waitUntil(() -> "B234567890".equals(((TextView) view.findViewById(R.id.textCustID)).getText().toString()));
		assertEquals(1, ((GridView) view.findViewById(R.id.gridImages)).getAdapter().getCount());
		// The progress dialog is gone once the screen has loaded.
		assertFalse(AppHost.progressShowing());
	}
}
