/*
 * Drives the case input tab as a logged-in member of a given type, reading the form's views and
 * the dialogs, toasts and next fragment it produces. form() must run first: it logs in, opens the
 * tab and keeps the TabActivity. Later steps use that TabActivity to find the fragment Next
 * switched to. Company searches are answered by the AppServer started before each test.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.host.AppHost;

/**
 * The case input form of the first tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseInputTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		AppHost.bindService();
	}

	private View form(int memberId, Constants.MEMBER_TYPE type) {
		AppHost.loggedIn(server, memberId, type);
		TabActivity tabs = TabsTest.openTab(TabActivity.INPUT_CASE);
		this.tabs = tabs;
		return TabsTest.current(tabs).getView();
	}

	/**
	 * Set by form() and read after Next to fetch the NewCaseFragment.
	 */
	private TabActivity tabs;

	@Test
	public void customerIdNeedsEightCharactersThenNextOpensTheNewCase() {
		View form = form(101, Constants.MEMBER_TYPE.GENERAL);
		assertEquals(View.GONE, form.findViewById(R.id.editVENDNO).getVisibility());
		AppHost.type(form, R.id.editCustId, "a123456");
		form.findViewById(R.id.buttonToNext).performClick();
		assertEquals("客戶身分證字號至少需 8 碼", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		AppHost.type(form, R.id.editCustId, "a1234567");
		form.findViewById(R.id.buttonToNext).performClick();
		assertEquals("A1234567", ((EditText) form.findViewById(R.id.editCustId)).getText().toString());
		NewCaseFragment newCase = (NewCaseFragment) TabsTest.current(tabs);
		TextView custId = (TextView) newCase.getView().findViewById(R.id.textCustID);
		AppHost.waitUntil(() -> "A1234567".equals(custId.getText().toString()));
	}

	@Test
	public void companySearchOffersAChoiceFillsInOneMatchOrSaysNoneAndAStoreMustBeChosen() {
		View form = form(102, Constants.MEMBER_TYPE.CCFUSER);
		TextView name = (TextView) form.findViewById(R.id.tvVENDNAME);
		Spinner stores = (Spinner) form.findViewById(R.id.spnrVEN2);

		AppHost.type(form, R.id.editVENDNO, "99999999");
		form.findViewById(R.id.buttonSearchVNO).performClick();
		AppHost.waitUntil(() -> "查無此公司統編".equals(ShadowToast.getTextOfLatestToast()));

		AppHost.type(form, R.id.editVENDNO, "1357");
		form.findViewById(R.id.buttonSearchVNO).performClick();
		AppHost.chooseItem(1);
		AppHost.waitUntil(() -> stores.getVisibility() == View.VISIBLE);
		assertEquals("13579000", ((EditText) form.findViewById(R.id.editVENDNO)).getText().toString());
		assertEquals("順發電器有限公司", name.getText().toString());
		// the only store is chosen by itself
		assertEquals(1, stores.getSelectedItemPosition());

		AppHost.type(form, R.id.editCustId, "A123456789");
		AppHost.type(form, R.id.editVENDNO, "24681357");
		form.findViewById(R.id.buttonSearchVNO).performClick();
		AppHost.waitUntil(() -> "好車汽車股份有限公司".equals(name.getText().toString()) && stores.getCount() == 4);
		form.findViewById(R.id.buttonToNext).performClick();
		assertEquals("請選擇門市", AppHost.waitForDialogMessage());
		AppHost.confirmAlert();

		stores.setSelection(2);
		form.findViewById(R.id.buttonToNext).performClick();
		NewCaseFragment newCase = (NewCaseFragment) TabsTest.current(tabs);
		assertEquals("24681358", newCase.getArguments().getString(NewCaseFragment.ARGS_VNO));
		assertEquals("24681357", newCase.getArguments().getString(NewCaseFragment.ARGS_VENDNO));
	}

	@Test
	public void headquartersGetTheirOwnCompanyAndItsStores() {
		// A headquarters member starts with its own company filled in and the search row hidden,
		// and its stores load by themselves.
		View form = form(103, Constants.MEMBER_TYPE.HQ);
		Spinner stores = (Spinner) form.findViewById(R.id.spnrVEN2);
		assertEquals("24681357", ((EditText) form.findViewById(R.id.editVENDNO)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.inputcase_layoutVENDNO_Search).getVisibility());
		AppHost.waitUntil(() -> stores.getVisibility() == View.VISIBLE && stores.getCount() == 4);
	}

	@Test
	public void tooLittleFreeStorageDisablesNext() {
		// Registered before the form opens: with only 10 free blocks, Next is disabled and drawn
		// in the disabled colour, and a warning dialog shows.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		View form = form(101, Constants.MEMBER_TYPE.GENERAL);
		assertFalse(form.findViewById(R.id.buttonToNext).isEnabled());
		assertEquals(form.getResources().getColor(R.color.btn_disable_background),
				((ColorDrawable) form.findViewById(R.id.buttonToNext).getBackground()).getColor());
		assertTrue(AppHost.waitForDialogMessage().startsWith("手機內部儲存空間不足"));
	}
}
