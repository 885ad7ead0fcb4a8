/*
 * Runs the case list and case view of TabActivity against the AppServer's fixed cases. Each test
 * logs a member in first. openCase starts the activity straight on a case view through intent
 * extras, then waits until the application number is filled, which marks the load as done. The
 * kept controller allows a recreate. Clicks, typing and dialog answers go through AppHost helpers,
 * while the server's case records are checked directly.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.host.DeviceImages;
import tw.com.velnolia.app.ccfapp.imagepicker.ui.ImagePickerActivity;

/**
 * The case list with its three queries, and a case with its records, messages and
 * added pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CasesTest {
	private AppServer server;
	private TabActivity tabs;
	/**
	 * Set by openCase and used to recreate the activity.
	 */
	private ActivityController<TabActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
	}

	/**
	 * Returns the view of whichever fragment the tabs show now; it changes after navigation, so
	 * callers fetch it again.
	 */
	private View screen() {
		return TabsTest.current(tabs).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View openCase(int memberId, String caseId) {
		AppHost.loggedIn(server, memberId, Constants.MEMBER_TYPE.GENERAL);
		Intent intent = new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.CASE_VIEW).putExtra(TabActivity.CASE_ID, caseId);
		controller = Robolectric.buildActivity(TabActivity.class, intent).setup();
		tabs = controller.get();
		View view = screen();
		// The application number stays empty until the case has loaded.
		AppHost.waitUntil(() -> text(view, R.id.caseview_tvAPP_NO).length() > 0);
		return view;
	}

	@Test
	public void threeQueriesWithBadgesOnTheOtherTwo() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		tabs = TabsTest.openTab(TabActivity.CASE_LIST);
		View list = screen();
		ListView rows = (ListView) list.findViewById(R.id.caselist_listCASE);
		AppHost.waitUntil(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.caselist_tvBadgeForStandBy).getVisibility());
		assertEquals("1", text(list, R.id.caselist_tvBadgeForReject));
		assertEquals(View.VISIBLE, list.findViewById(R.id.caselist_tvBadgeForReject).getVisibility());
		assertEquals("3", text(list, R.id.caselist_tvBadgeForAll));

		list.findViewById(R.id.caselist_btnReject).performClick();
		AppHost.waitUntil(() -> list.findViewById(R.id.caselist_tvBadgeForStandBy).getVisibility() == View.VISIBLE);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("B23****890", text(row, R.id.caselist_listcase_row_tvCUSTIDNO));
		assertEquals("退件", text(row, R.id.caselist_listcase_row_tvCASE_STATUS));

		list.findViewById(R.id.caselist_btnAll).performClick();
		AppHost.waitUntil(() -> rows.getAdapter().getCount() == 3);
		// performItemClick takes the row view, its position and its id, all 2 for the third row.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		assertEquals("A0003", TabsTest.current(tabs).getArguments().getString(CaseViewFragment.STR_CASE_ID));
	}

	@Test
	public void anEmptyListSaysSo() {
		AppHost.loggedIn(server, 103, Constants.MEMBER_TYPE.HQ);
		tabs = TabsTest.openTab(TabActivity.CASE_LIST);
		AppHost.waitUntil(() -> "目前沒有案件".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter is set even with no rows, so the check meets an empty list and not a null
		// adapter.
		assertEquals(0, ((ListView) screen().findViewById(R.id.caselist_listCASE)).getAdapter().getCount());
	}

	@Test
	public void caseShowsItsDetailsAndRecordsOnTwoSides() {
		View view = openCase(101, "A0001");
		assertEquals("20261201-0001", text(view, R.id.caseview_tvAPP_NO));
		assertEquals("A12****789 王大同", text(view, R.id.caseview_tvCUSTIDNO));
		assertEquals("審核中", text(view, R.id.caseview_tvCASE_STATUS));
		assertEquals(View.GONE, view.findViewById(R.id.caseview_layoutVENDNO).getVisibility());
		ListView records = (ListView) view.findViewById(R.id.caseview_listCASE_RECORD);
		View own = records.getAdapter().getView(0, null, records);
		View reply = records.getAdapter().getView(1, null, records);
		assertEquals(Gravity.END, ((LinearLayout) own.findViewById(R.id.caseview_listcaserecord_layout)).getGravity() & Gravity.END);
		assertEquals(Gravity.START, ((LinearLayout) reply.findViewById(R.id.caseview_listcaserecord_layout)).getGravity() & Gravity.START);
		// the reply was unread: highlighted
		int highlight = RuntimeEnvironment.getApplication().getResources().getColor(R.color.background_highlight);
		assertEquals(highlight, ((ColorDrawable) reply.getBackground()).getColor());
	}

	@Test
	public void addPicturesNeedsACaseThatCame() {
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		Intent intent = new Intent().putExtra(TabActivity.DEFAULT_FRAT, TabActivity.CASE_VIEW).putExtra(TabActivity.CASE_ID, "Z9999");
		tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		assertEquals("查無此案件", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();
		screen().findViewById(R.id.caseview_btnSend).performClick();
		assertTrue(TabsTest.current(tabs) instanceof CaseViewFragment);
	}

	@Test
	public void aCaseTurnedWithTheScreenShowsAgain() {
		openCase(101, "A0001");
		// turned, as a rotation does
		tabs = controller.recreate().get();
		// The recreated activity builds a new fragment, so the view is fetched anew and the case
		// is awaited again.
		View view = screen();
		AppHost.waitUntil(() -> "20261201-0001".equals(text(view, R.id.caseview_tvAPP_NO)));
	}

	@Test
	public void companyAndStoreRowsShowWhenTheCaseHasThem() {
		View view = openCase(102, "B0001");
		assertEquals(View.VISIBLE, view.findViewById(R.id.caseview_layoutVENDNO).getVisibility());
		assertEquals("24681357", text(view, R.id.caseview_tvVENDNO));
		assertEquals("24681358", text(view, R.id.caseview_tvVNO));
	}

	@Test
	public void aMessageIsSentAndAppearsAfterReload() {
		// Sending an empty message brings a dialog. A typed one reaches the server as the third
		// record, the reloaded list shows it, and the message panel closes.
		View view = openCase(101, "A0001");
		ListView records = (ListView) view.findViewById(R.id.caseview_listCASE_RECORD);
		view.findViewById(R.id.caseview_btnSendMessage).performClick();
		view.findViewById(R.id.caseview_btnDoSeneMessage).performClick();
		assertEquals("訊息內容", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		AppHost.type(view, R.id.caseview_etRECORD_CNT, "請問何時核准？");
		view.findViewById(R.id.caseview_btnDoSeneMessage).performClick();
		AppHost.waitUntil(() -> records.getAdapter().getCount() == 3);
		assertEquals("請問何時核准？", text(records.getAdapter().getView(2, null, records), R.id.caseview_listcaserecord_row_tvRECORD_CNT));
		assertEquals("請問何時核准？", server.findCase("A0001").records.get(2).content);
		assertEquals(View.GONE, view.findViewById(R.id.caseview_layoutSeneMessage).getVisibility());
	}

	@Test
	public void addedPicturesAreResentAndOpenInTheViewer() throws Exception {
		View view = openCase(101, "A0002");
		assertEquals(View.GONE, view.findViewById(R.id.gridImages).getVisibility());
		// A 300 by 200 red JPEG is written under the cache, as the picker would offer it.
		File picture = DeviceImages.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), "id.jpg", 300, 200, Color.RED);
		view.findViewById(R.id.caseview_btnSend).performClick();
		AppHost.waitUntil(() -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("補件照片", text(screen(), R.id.textAttrImage));
		// Hands the picker's answer back as if one picture had been chosen.
		shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(ImagePickerActivity.TAG_IMAGE_URI, new Uri[] { Uri.fromFile(picture) }));
		AppHost.waitUntil(() -> server.findCase("A0002").files.size() == 1);

		AppHost.waitUntil(() -> {
			GridView grid = (GridView) screen().findViewById(R.id.gridImages);
			return grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageCheckboxOn).getVisibility() == View.VISIBLE;
		});
		screen().findViewById(R.id.buttonSendCase).performClick();
		// Picks the first entry of the choice that the send button opens.
		AppHost.chooseItem(0);
		assertEquals("補件已送出", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();
		assertEquals(1, server.findCase("A0002").status);

		// the case shows again, now with its picture
		View again = screen();
		assertTrue(TabsTest.current(tabs) instanceof CaseViewFragment);
		AppHost.waitUntil(() -> "審核中".equals(text(again, R.id.caseview_tvCASE_STATUS)));
		GridView grid = (GridView) again.findViewById(R.id.gridImages);
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagePhoto).performClick();
		Intent viewer = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ViewPagerImageActivity.class.getName(), viewer.getComponent().getClassName());
		ArrayList<Uri> images = viewer.getParcelableArrayListExtra(ViewPagerImageActivity.STR_BUNDLE_IMG_ARY);
		assertEquals(picture.getAbsolutePath(), images.get(0).getPath());
		assertEquals(0, viewer.getIntExtra(ViewPagerImageActivity.STR_BUNDLE_IMG_ARY_INDEX, -1));
	}
}
