/*
 * Logs in member 101 and opens TabActivity on the notification or customer-service tab, then reads
 * rows by drawing them through each list's own adapter. notifications() waits until the list has
 * loaded its three rows: a case notice, an announcement and a customer-service notice, in that
 * order. Tapping a row opens its detail screen in the same tab. The tests then check which
 * fragment is current, what it shows and that back returns to the list, including after the
 * activity is recreated.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;

/**
 * Notifications, an announcement, customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private AppServer server;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ListView notifications() {
		ListView rows = (ListView) TabsTest.current(tabs).getView().findViewById(R.id.notifylist_listNOTI);
		// Three rows is the full list from the server, so callers read rows only after loading is
		// done.
		AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		return rows;
	}

	private void tap(ListView rows, int position) {
		// The row is drawn fresh and passed with its position as both place and id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	@Test
	public void rowsShowCustomerIdOnCaseRowsAndHighlightUnreadOnes() {
		tabs = TabsTest.openTab(TabActivity.NOTIFY_LIST);
		ListView rows = notifications();
		View caseRow = rows.getAdapter().getView(0, null, rows);
		View adtRow = rows.getAdapter().getView(1, null, rows);
		View serviceRow = rows.getAdapter().getView(2, null, rows);
		// Of the ten-character id only the first three and last three characters show, with the
		// rest masked.
		assertEquals("B23****890", text(caseRow, R.id.nitifylist_listnoti_row_tvCUSTIDNO));
		assertEquals(View.VISIBLE, caseRow.findViewById(R.id.nitifylist_listnoti_row_tvCUSTIDNO).getVisibility());
		assertEquals(View.GONE, adtRow.findViewById(R.id.nitifylist_listnoti_row_tvCUSTIDNO).getVisibility());
		int highlight = RuntimeEnvironment.getApplication().getResources().getColor(R.color.background_highlight);
		// An unread row gets the highlight colour as its background, while a read row has no
		// background.
		assertEquals(highlight, ((ColorDrawable) caseRow.getBackground()).getColor());
		assertEquals(null, serviceRow.getBackground());
	}

	@Test
	public void aRowOpensItsCaseOrCustomerService() {
		tabs = TabsTest.openTab(TabActivity.NOTIFY_LIST);
		tap(notifications(), 0);
		assertTrue(TabsTest.current(tabs) instanceof CaseViewFragment);
		// The case row opens CaseViewFragment, and the case id arrives in its arguments.
		assertEquals("A0002", TabsTest.current(tabs).getArguments().getString(CaseViewFragment.STR_CASE_ID));
		tabs.onBackPressed();
		// Idling lets the back navigation finish before the list is read again.
		shadowOf(Looper.getMainLooper()).idle();

		tap(notifications(), 2);
		assertTrue(TabsTest.current(tabs) instanceof CustServiceListFragment);
	}

	@Test
	public void announcementShowsDateAndTextAndBackReturnsToTheList() {
		tabs = TabsTest.openTab(TabActivity.NOTIFY_LIST);
		tap(notifications(), 1);
		View view = TabsTest.current(tabs).getView();
		// The announcement text loads asynchronously, so the test waits until it is not empty.
		AppHost.waitUntil(() -> text(view, R.id.notiview_tvADT_CNT).length() > 0);
		assertEquals("2026/12/10 08:00", text(view, R.id.notiview_tvADT_DT));
		assertEquals(server.data.announcements.get(0).content, text(view, R.id.notiview_tvADT_CNT));

		view.findViewById(R.id.notiview_btnBack).performClick();
		AppHost.waitUntil(() -> TabsTest.current(tabs) instanceof NotifyListFragment);
	}

	@Test
	public void anAnnouncementTurnedWithTheScreenShowsAgainAndGoesBackToTheList() {
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
				new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.NOTIFY_LIST)).setup();
		tabs = controller.get();
		tap(notifications(), 1);
		// turned, as a rotation does
		tabs = controller.recreate().get();
		View view = TabsTest.current(tabs).getView();
		AppHost.waitUntil(() -> "2026/12/10 08:00".equals(text(view, R.id.notiview_tvADT_DT)));
		view.findViewById(R.id.notiview_btnBack).performClick();
		AppHost.waitUntil(() -> TabsTest.current(tabs) instanceof NotifyListFragment);
		// Back on the list after recreation, it loads its three rows again.
		notifications();
	}

	@Test
	public void customerServiceListsQuestionsAndAnswersAndTakesANewMessage() {
		tabs = TabsTest.openTab(TabActivity.CUST_SERVICE);
		View view = TabsTest.current(tabs).getView();
		ListView rows = (ListView) view.findViewById(R.id.listMessage);
		// Two messages exist: the member's question, prefixed with the name, and the answer.
		AppHost.waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("王小明 提問：請問如何補件？", text(rows.getAdapter().getView(0, null, rows), R.id.textInfo));
		assertEquals("客服回覆：請於案件頁面點選補件照片上傳。", text(rows.getAdapter().getView(1, null, rows), R.id.textInfo));

		// Send with an empty message gives an alert naming the field.
		view.findViewById(R.id.buttonSend).performClick();
		assertEquals("留言內容", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		AppHost.type(view, R.id.editMessage, "我想修改客戶資料");
		view.findViewById(R.id.buttonSend).performClick();
		assertEquals("留言已送出，客服將盡快回覆", AppHost.waitForDialogMessage());
		// The new message becomes the second service entry on the server.
		assertEquals("我想修改客戶資料", server.data.services.get(1).message);
		AppHost.confirmAlert();
		// The list reloads to three rows and the input field is cleared.
		AppHost.waitUntil(() -> rows.getAdapter().getCount() == 3);
		assertEquals("王小明 提問：我想修改客戶資料", text(rows.getAdapter().getView(2, null, rows), R.id.textInfo));
		assertEquals("", text(view, R.id.editMessage));
	}
}
