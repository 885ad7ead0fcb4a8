/*
 * Logs in member 101 as a general member, then follows a case from the input form through
 * NewCaseFragment inside TabActivity. Pictures are written into the cache's DCIM folder and
 * registered through DeviceImages. Picker results reach the tab activity through
 * shadowOf(tabs).receiveResult, either from a real ImagePickerActivity or from a hand-built
 * intent. Upload state is read by drawing a fresh cell from the grid's own adapter and checking
 * whether its check mark or failure label is visible. The last entry of server.data.cases is the
 * case that startNewCase just created.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.host.DeviceImages;
import tw.com.velnolia.app.ccfapp.imagepicker.ui.ImagePickerActivity;

/**
 * A new case with pictures from the device and the camera, uploaded through the service,
 * then sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewCaseTest {
	private AppServer server;
	/**
	 * Set by startNewCase; newCase, cell and the failure menu helpers need it, so startNewCase
	 * must run first.
	 */
	private TabActivity tabs;
	private File gallery;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
		AppHost.loggedIn(server, 101, Constants.MEMBER_TYPE.GENERAL);
		gallery = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
	}

	/**
	 * From the input form to the picker that the new-case screen opens once it has its case id.
	 */
	private ShadowActivity.IntentForResult startNewCase() {
		// A customer id is typed and Next is clicked; the picker is started for a result only
		// after the screen has a case id, which is why the test waits for it.
		tabs = TabsTest.openTab(TabActivity.INPUT_CASE);
		View form = TabsTest.current(tabs).getView();
		AppHost.type(form, R.id.editCustId, "E567890123");
		form.findViewById(R.id.buttonToNext).performClick();
		AppHost.waitUntil(() -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult picker = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
		return picker;
	}

	private NewCaseFragment newCase() {
		// The cast holds only while the first tab shows the new-case screen.
		return (NewCaseFragment) TabsTest.current(tabs);
	}

	/**
	 * The cell the screen's own adapter draws for the picture at that place.
	 */
	private View cell(int position) {
		GridView grid = (GridView) newCase().getView().findViewById(R.id.gridImages);
		// Passing no view to reuse makes the adapter build a new cell, so it reflects the current
		// upload state and not a recycled one.
		return grid.getAdapter().getView(position, null, grid);
	}

	private boolean uploaded(int position) {
		return cell(position).findViewById(R.id.imageCheckboxOn).getVisibility() == View.VISIBLE;
	}

	private boolean failed(int position) {
		return cell(position).findViewById(R.id.tvFail).getVisibility() == View.VISIBLE;
	}

	@Test
	public void picturesFromDeviceAndCameraAreUploadedAndTheCaseIsSent() throws Exception {
		// A 3000 x 2000 red picture and a 200 x 100 blue one; install registers both, which is why
		// the picker lists 2.
		File large = DeviceImages.jpeg(gallery, "large.jpg", 3000, 2000, Color.RED);
		DeviceImages.install(large, DeviceImages.jpeg(gallery, "small.jpg", 200, 100, Color.BLUE));
		ShadowActivity.IntentForResult pick = startNewCase();
		String caseId = server.data.cases.get(server.data.cases.size() - 1).caseId;

		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.imagepicker_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Selects the picture at place 0; the server checks below show it is the large one.
		grid.performItemClick(null, 0, 0);
		picker.findViewById(R.id.imagepicker_btnCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's output Uri carries the target file path in its path query parameter, and a
		// 640 x 480 green JPEG is written there as a camera would.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shotFile = new File(shot.getQueryParameter("path"));
		DeviceImages.jpeg(shotFile.getParentFile(), shotFile.getName(), 640, 480, Color.GREEN);
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		picker.findViewById(R.id.imagepicker_btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// The picker's own result intent is handed back to the tab activity as the answer to its
		// request.
		shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		newCase().getView().findViewById(R.id.buttonSendCase).performClick();
		// Sending while uploads are still running asks first; choice 1 stays on the screen so the
		// uploads can finish.
		assertEquals("尚有照片未上傳完成，確定送出案件？", shadowOf(AppHost.listShowing()).getTitle().toString());
		AppHost.chooseItem(1);
		AppHost.waitUntil(() -> uploaded(0) && uploaded(1));
		AppServer.Case held = server.findCase(caseId);
		assertEquals(2, held.files.size());
		// the large picture went up resized to fit 2048 x 1536
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		byte[] sent = file(held, large.getAbsolutePath()).content;
		BitmapFactory.decodeByteArray(sent, 0, sent.length, bounds);
		// 1500 is 3000 halved, so 1500 x 1000 fits inside 2048 x 1536; scaling exactly to the 2048
		// edge would have given 2048.
		assertEquals(1500, bounds.outWidth);
		assertTrue(file(held, shotFile.getAbsolutePath()).content.length > 0);

		newCase().getView().findViewById(R.id.buttonSendCase).performClick();
		AppHost.waitUntil(() -> AppHost.listShowing() != null);
		// Once every picture is uploaded the question is the plain confirmation, and choice 0
		// sends the case.
		assertEquals("確定送出案件？", shadowOf(AppHost.listShowing()).getTitle().toString());
		AppHost.chooseItem(0);
		assertTrue(AppHost.waitForDialogMessage().startsWith("案件已送出"));
		AppHost.confirmAlert();
		// Status 1 on the server marks the case as sent, and the tabs switch to the case list with
		// 2 rows.
		assertEquals(1, held.status);
		assertEquals(TabActivity.TAB_2_TAG, tabs.getCurrentTag());
		ListView cases = (ListView) TabsTest.current(tabs).getView().findViewById(R.id.caselist_listCASE);
		AppHost.waitUntil(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 2);
		// the form of the first tab is empty for the next case
		((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildAt(0).performClick();
		// Idling the main looper lets the tab switch finish before the form is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) TabsTest.current(tabs).getView().findViewById(R.id.editCustId)).getText().toString());
	}

	@Test
	public void aFailedUploadOffersResendAndDelete() throws Exception {
		// Created here because these files are written directly with FileOutputStream.
		gallery.mkdirs();
		File[] broken = { new File(gallery, "broken1.jpg"), new File(gallery, "broken2.jpg") };
		// Empty files cannot be decoded, so places 0 and 1 fail while place 2 uploads.
		new FileOutputStream(broken[0]).close();
		new FileOutputStream(broken[1]).close();
		File good = DeviceImages.jpeg(gallery, "good.jpg", 200, 100, Color.BLUE);
		ShadowActivity.IntentForResult pick = startNewCase();
		Uri[] picked = { Uri.fromFile(broken[0]), Uri.fromFile(broken[1]), Uri.fromFile(good) };
		// The picked Uris are returned directly, without opening the picker.
		shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(ImagePickerActivity.TAG_IMAGE_URI, picked));
		AppHost.waitUntil(() -> failed(0) && failed(1) && uploaded(2));
		// Only the good picture reached the server.
		assertEquals(1, server.data.cases.get(server.data.cases.size() - 1).files.size());
		// a cell that the grid hands on to another place shows that place's picture
		GridView grid = (GridView) newCase().getView().findViewById(R.id.gridImages);
		// The failed cell of place 0 is passed as the view to reuse for place 2, and it must come
		// back showing a bitmap.
		View handedOn = grid.getAdapter().getView(2, cell(0), grid);
		assertNotNull(((BitmapDrawable) ((ImageView) handedOn.findViewById(R.id.imagePhoto)).getDrawable()).getBitmap());

		// the first picture is mended on the device, then sent again from its cell's menu
		DeviceImages.jpeg(gallery, "broken1.jpg", 200, 100, Color.RED);
		// Resend from the menu of cell 0 picks up the mended file, bringing the server to 2 files.
		chooseFromFailMenu(0, 0);
		AppHost.waitUntil(() -> uploaded(0));
		assertEquals(2, server.data.cases.get(server.data.cases.size() - 1).files.size());

		// Delete from the menu of cell 1 removes that picture, leaving 2 places in the grid.
		chooseFromFailMenu(1, 1);
		assertEquals(2, ((GridView) newCase().getView().findViewById(R.id.gridImages)).getAdapter().getCount());
	}

	@Test
	public void returnAsksBeforeLeavingTheCase() throws Exception {
		// Installs no pictures; the case is only started and then left.
		DeviceImages.install();
		startNewCase();
		newCase().getView().findViewById(R.id.buttonReturnInputCase).performClick();
		// Choice 1 stays on the new-case screen, and choice 0 goes back to the input form.
		AppHost.chooseItem(1);
		assertTrue(TabsTest.current(tabs) instanceof NewCaseFragment);
		newCase().getView().findViewById(R.id.buttonReturnInputCase).performClick();
		AppHost.chooseItem(0);
		AppHost.waitUntil(() -> TabsTest.current(tabs) instanceof InputCaseFragment);
	}

	private static AppServer.CaseFile file(AppServer.Case held, String path) {
		for (AppServer.CaseFile f : held.files) {
			if (f.appFilePath.equals(path)) {
				return f;
			}
		}
		// Failing with the path makes a missing upload show up as a failed test.
		throw new AssertionError("the server holds no " + path);
	}

	/**
	 * Taps the failure label of the cell and picks an entry of its menu (0 resend, 1 delete).
	 */
	private void chooseFromFailMenu(int position, int entry) {
		cell(position).findViewById(R.id.tvFail).performClick();
		// The failure label opens a popup, found here as the latest one the application shows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = findList(popup.getContentView());
		menu.performItemClick(null, entry, 0);
		// Idling runs the work the menu choice posts before the caller checks the grid.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search of the popup's views; returns the first ListView found, or null if there
	 * is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
