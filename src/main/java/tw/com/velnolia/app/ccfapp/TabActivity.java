/*
 * Hosts four tabs on a FragmentTabHost, each holding a container fragment, and decides which tab
 * and page to open from extras given at launch or by a push notification. Those choices are kept
 * in fields that the containers read back through getDefaultFrat, getDefaultCASE_ID and
 * getDefaultADVERT_ID when they build their first page. Each resume checks the login, sends an
 * update request through APIExecutor and applies any pending push. The reply reaches TabHandler,
 * which turns the notice count into a badge on the third tab, and an STR_ACTION broadcast received
 * while started sends the same request.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.GetUpdateRequest;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.LoginUtility;
import tw.com.velnolia.app.utils.JSONUtility;

public class TabActivity extends FragmentActivity {

	//PUSH返回值
	public final static String CASE_ID = "CASE_ID";
	public final static String ADVERT_ID = "ADVERT_ID";
	//PUSH TAB類別
	public final static String INPUT_CASE = "InputCase";
	public final static String CASE_LIST = "CaseList";
	public final static String CASE_VIEW = "CaseView";
	public final static String NOTIFY_LIST = "NotifyList";
	public final static String NOTIFY_VIEW = "NotifyView";
	public final static String CUST_SERVICE = "CustService";
	public final static String DEFAULT_FRAT = "DefaultFrat";
	public final static String PUSH = "push";
	
	/**
	 * Receives getUpdate results; built in initData, which runs before the first getUpdate.
	 */
	TabHandler mHandler;

	public final static String TAB_1_TAG = "tab_1";
	public final static String TAB_2_TAG = "tab_2";
	public final static String TAB_3_TAG = "tab_3";
	public final static String TAB_4_TAG = "tab_4";

	/** 觸發更新查詢的廣播Action */
	public final static String STR_ACTION = "tw.com.velnolia.app.ccfapp.TabActivity.Action";

	Logger log = new Logger(getClass());
	private FragmentTabHost fragmentTabHost;
	/**
	 * Labels from the str_cat array; their count sets how many tabs are built, and index i also
	 * selects from the four-entry imageButton, fragmentArray and STR_TAB_TAGS arrays.
	 */
	private String[] strTabItems;
	private int[] imageButton = { R.drawable.tab1, R.drawable.tab2, R.drawable.tab3, R.drawable.tab4 };
	private Class[] fragmentArray = { Tab1ContainerFragment.class, Tab2ContainerFragment.class, Tab3ContainerFragment.class, Tab4ContainerFragment.class };
	private static String[] STR_TAB_TAGS = { TAB_1_TAG, TAB_2_TAG, TAB_3_TAG, TAB_4_TAG };

	/** Fragment type */
	private String strDefaultFrat;
	/** 案件回復-CASE_ID */
	private String strDefaultCASE_ID = "";
	/** 通知明細-ADVERT_ID */
	private int intDefaultADVERT_ID = 0;
	/** 通知明細數 */
	private int intNOTI_NOS = 0;

	private ProgressDialog pDialog;

	/**
	 * Registered in onStart and unregistered in onStop, so broadcasts trigger updates only while
	 * the activity is started.
	 */
	private TabActivityReceiver tabActivityReceiver;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.activity_tab);

		// findViews runs first since initData and setLinstener use the tab host it looks up.
		findViews();
		initData();
		setLinstener();
		// The default tab and the first update request run only on a fresh creation; a restored
		// host keeps the tab it had.
		if (savedInstanceState == null) {
			SetDefaultFrag();
			getUpdate();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		tabActivityReceiver = new TabActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STR_ACTION);
		registerReceiver(tabActivityReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so a fresh creation sends two update
		// requests: one from onCreate and one here.
		LoginUtility.checkNotLoginRedirect(this);
		getUpdate();
		changeTabFromNoti();
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		unregisterReceiver(tabActivityReceiver);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bHandled = true;
		int id = item.getItemId();
		if (id == R.id.action_settings) {

			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
		else if (id == android.R.id.home) {
			onBackPressed();
		}
		else {
			bHandled = super.onOptionsItemSelected(item);
		}

		return bHandled;
	}

	@Override
	public void onBackPressed() {

		// Back goes first to the current tab's container; the activity finishes only when
		// popFragment returns false or the tag matches none of the four tabs.
		boolean flag = false;
		String currentTabTag = fragmentTabHost.getCurrentTabTag();
		if (currentTabTag.equals(TAB_1_TAG)) {
			flag = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_1_TAG)).popFragment();
		}
		else if (currentTabTag.equals(TAB_2_TAG)) {
			flag = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_2_TAG)).popFragment();
		}
		else if (currentTabTag.equals(TAB_3_TAG)) {
			flag = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_3_TAG)).popFragment();
		}
		else if (currentTabTag.equals(TAB_4_TAG)) {
			flag = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_4_TAG)).popFragment();
			

		}

		if (!flag) {
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets the following onResume apply its push extras in
		// changeTabFromNoti.
		setIntent(intent);
	}

	private void findViews() {
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);// 要用android.R.id.tabhost
	}

	private void initData() {

		mHandler = new TabHandler(this);

		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		strTabItems = getResources().getStringArray(R.array.str_cat);

		for (int i = 0; i < strTabItems.length; i++) {
			// Tab i gets tag STR_TAB_TAGS[i], container class fragmentArray[i] and a custom
			// indicator; all start with the plain background.
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(STR_TAB_TAGS[i]).setIndicator(getView(i));
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
			fragmentTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab);
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			strDefaultFrat = bundle.get(DEFAULT_FRAT).toString();
		}

		// Only the id matching the push type is kept: CASE_ID as text for a case view, the notice
		// id with default 0 for a notify view.
		if (strDefaultFrat != null && !strDefaultFrat.isEmpty()) {

			switch (strDefaultFrat) {
				case CASE_VIEW: {// 案件回復列表
					strDefaultCASE_ID = bundle.get(CASE_ID).toString();
					break;
				}
				case NOTIFY_VIEW: {// 通知明細
					intDefaultADVERT_ID = bundle.getInt(NotifyViewFragment.STR_ADT_ID, 0);
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	/**
	 * Queues a GetUpdateRequest on the APIExecutor instance with mHandler as its receiver; the
	 * task's postExecute is empty, so the reply is handled only in TabHandler.
	 */
	public void getUpdate(){
		
		try {
			GetUpdateRequest request = new GetUpdateRequest(getApplication());
			APIExecutor.getInstance().putTask(new APIExecutor.APITask(mHandler, request, TabActivity.this) {

				@Override
				protected void postExecute() {
					
				}
			});
		} catch (Exception e) {

		}
	}

	private void setLinstener() {

		// Every tab is reset to the plain background and text style, then only the current one
		// gets the focus look, so exactly one tab appears selected.
		fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				for (int i = 0; i < strTabItems.length; i++) {
					fragmentTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab);

					TextView tvTextView = (TextView) fragmentTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabcontent_text);
					tvTextView.setTextAppearance(TabActivity.this, R.style.activity_tab);

				}

				fragmentTabHost.getCurrentTabView().setBackgroundResource(R.drawable.tab_focus);
				TextView tvTextView = (TextView) fragmentTabHost.getCurrentTabView().findViewById(R.id.tabcontent_text);
				tvTextView.setTextAppearance(TabActivity.this, R.style.activity_tab_focus);

			}
		});

	}

	/**
	 * Inflates the tabcontent layout for tab i with icon imageButton[i] and label strTabItems[i];
	 * this layout also holds the badge view that setTabBadge uses.
	 */
	private View getView(int i) {

		View view = View.inflate(this, R.layout.tabcontent, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tabcontent_image);
		TextView textView = (TextView) view.findViewById(R.id.tabcontent_text);
		imageView.setImageResource(imageButton[i]);
		textView.setText(strTabItems[i]);
		return view;
	}

	/**
	 * Input case opens tab 1, case list or view tab 2, notify list or view tab 3, customer service
	 * tab 4, and any other non-empty type tab 2; with no type the current tab is kept.
	 */
	private void SetDefaultFrag() {

		if (strDefaultFrat != null && !strDefaultFrat.isEmpty()) {

			switch (strDefaultFrat) {

				case INPUT_CASE: {// 填寫表單
					changeTab(TAB_1_TAG);
					break;
				}
				case CASE_LIST: {// 案件回復
					changeTab(TAB_2_TAG);
					break;
				}
				case CASE_VIEW: {// 案件回復列表
					changeTab(TAB_2_TAG);
					break;
				}
				case NOTIFY_LIST: {// 通知中心
					changeTab(TAB_3_TAG);
					break;
				}
				case NOTIFY_VIEW: {// 通知明細
					changeTab(TAB_3_TAG);
					break;
				}
				case CUST_SERVICE: {// 顧客服務
					changeTab(TAB_4_TAG);
					break;
				}
				default: {// 案件回復
					changeTab(TAB_2_TAG);
					break;
				}
			}
		}
	}

	/**
	 * The badge sits in the third tab's indicator: a count of 5 shows "5", while 0 or less hides
	 * it with GONE so it takes no space.
	 */
	private void setTabBadge() {
		// Set Badge : tab 3
		TabWidget tw = fragmentTabHost.getTabWidget();
		TextView tvBadge = (TextView) tw.getChildAt(2).findViewById(R.id.tabcontent_tvBadge);

		if (intNOTI_NOS > 0) {
			tvBadge.setText(String.valueOf(intNOTI_NOS));
			tvBadge.setVisibility(View.VISIBLE);
		}
		else {
			tvBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * 切換至指定的tab
	 * 
	 * @param strTabTag
	 *            <br/>
	 *            {@link #TAB_1_TAG}<br>
	 *            {@link #TAB_2_TAG}<br>
	 *            {@link #TAB_3_TAG}<br>
	 *            {@link #TAB_4_TAG}<br>
	 */
	public void changeTab(String strTabTag) {
		fragmentTabHost.setCurrentTabByTag(strTabTag);
		// The focus background is also set here so the chosen tab is marked even if the change
		// listener does not run.
		fragmentTabHost.getCurrentTabView().setBackgroundResource(R.drawable.tab_focus);
	}

	/**
	 * 切換至指定的tab 從Notification
	 * 
	 */
	public void changeTabFromNoti() {

		Bundle b = getIntent().getExtras();
		// A push is recognised by a non-empty PUSH extra; without one the current tab is left
		// alone.
		if (b != null && !(TextUtils.isEmpty(b.getString(PUSH)))) {// 從Push notification來的

			Bundle bundle = new Bundle();
			String strDefaultFrat = b.getString(DEFAULT_FRAT);

			// 記得這段一定要加，才不會在重轉一次
			// getExtras gives a copy, so they are removed from the intent itself.
			getIntent().removeExtra(PUSH);
			getIntent().removeExtra(DEFAULT_FRAT);

			// The push's ids are kept for the tab containers, its tab is shown, and a container
			// that already exists opens the pushed page again. An unrecognised type goes to tab 2.
			this.strDefaultFrat = strDefaultFrat;
			// Missing ids fall back to an empty case id and notice id 0, matching the field
			// defaults.
			strDefaultCASE_ID = b.getString(CASE_ID, "");
			intDefaultADVERT_ID = b.getInt(NotifyViewFragment.STR_ADT_ID, 0);
			switch (strDefaultFrat) {

				case INPUT_CASE: {// 填寫表單
					changeTab(TAB_1_TAG);
					break;
				}
				case CASE_VIEW: {// 案件回復列表
					changeTab(TAB_2_TAG);
					break;
				}
				case NOTIFY_LIST: {// 通知中心
					changeTab(TAB_3_TAG);
					break;
				}
				case NOTIFY_VIEW: {// 通知明細
					changeTab(TAB_3_TAG);
					break;
				}
				case CUST_SERVICE: {// 顧客服務
					changeTab(TAB_4_TAG);
					break;
				}
				default: {// 案件回復
					changeTab(TAB_2_TAG);
					break;
				}
			}
			// The tab's container is attached first, so that it can change its page.
			getSupportFragmentManager().executePendingTransactions();
			BaseContainerFragment container = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(getCurrentTag());
			if (container != null) {
				container.initView();
			}
		}
	}

	public String getDefaultFrat() {
		return strDefaultFrat;
	}

	public String getDefaultCASE_ID() {
		return strDefaultCASE_ID;
	}

	public int getDefaultADVERT_ID() {
		return intDefaultADVERT_ID;
	}

	/**
	 * 取得目前的tab tag
	 * 
	 * @return
	 */
	public String getCurrentTag() {
		return fragmentTabHost.getCurrentTabTag();
	}

	/**
	 * 替換原本舊的fragment
	 */
	public void replaceTabToInit() {
		String strCurrentTag = getCurrentTag();
		Fragment fragment = null;
		if (strCurrentTag == TabActivity.TAB_2_TAG) {
			fragment = new CaseListFragment();
		}
		else if (strCurrentTag == TabActivity.TAB_3_TAG) {
			fragment = new CaseListFragment();
		}
		else {
			fragment = new CaseListFragment();
		}
		// The current tab's container, if it exists, gets a new case list; otherwise the tab is
		// selected again.
		if (getSupportFragmentManager().findFragmentByTag(strCurrentTag) != null) {
			((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(strCurrentTag)).replaceFragment(fragment, false);
		}
		else {
			changeTab(strCurrentTag);
		}
	}

	private void dismissProcessPrgress() {

		// Does nothing when no dialog exists or it is not showing, so both handler paths may call
		// it.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();

		}
	}

	/**
	 * A success status in arg1 brings an APIResultInfo whose JSON content holds NOTI.NOTI_NOS, the
	 * notice count shown on the badge.
	 */
	@SuppressLint("HandlerLeak")
	class TabHandler extends APIExecutorHandler {

		public TabHandler(Activity activity) {
			super(activity);

		}

		@Override
		protected void handleWhatDone(Message msg) {

			try {

				JSONObject rs;
				int status = msg.arg1;
				APIResultInfo rstInfo = (APIResultInfo) msg.obj;

				switch (status) {

					case Constants.API_STATUS_SUCCESS: {

						rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						// The count is parsed from text, so "3" gives 3; a missing key or
						// non-number throws before assignment, is logged below, and leaves the
						// previous count and badge as they were.
						intNOTI_NOS = Integer.valueOf(rs.getJSONObject("NOTI").get("NOTI_NOS").toString()).intValue();
						setTabBadge();
						
						break;
					}
					default:
						break;
				}

			}
			catch (Exception e) {
				log.e("handleMessage", "process JSONObject:" + e.getMessage() + e.toString(), e);
			}
			finally {
				dismissProcessPrgress();
			}

		}

		@Override
		protected void postProcess(Message msg) {

			// Any non-empty alert text in the result is shown as a system alert.
			dismissProcessPrgress();
			try {

				APIResultInfo rstInfo = (APIResultInfo) msg.obj;
				String alertMsg = rstInfo.getAlertMsg();
				if (!TextUtils.isEmpty(alertMsg)) {
					AlertUtility.showAlert(TabActivity.this, AlertUtility.ALERT_TYPE.SYSTEM, alertMsg);

				}
			}
			catch (Exception e) {
			}
		}

		@Override
		protected void handleOtherWhat(Message msg) {
		}

	}

	private class TabActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each STR_ACTION broadcast requests a fresh update, refreshing the badge.
			getUpdate();
		}
	}
}
