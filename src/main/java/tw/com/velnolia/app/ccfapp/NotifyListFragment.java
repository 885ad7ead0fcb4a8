/*
 * Loads the user's notification list from the server and shows it as a tappable list. When the
 * activity is created, it finds the list view, creates a handler, shows a progress dialog and
 * queues a request on the shared APIExecutor. On a success status, the handler parses the
 * "NOTI_LIST" array into a new aryNoti and binds a NotiListAdapter over it. The handler's finally
 * block and postProcess both dismiss the dialog; postProcess also shows any alert message carried
 * by the result. aryNoti is shared by the handler, the adapter and the click listener, which sends
 * a tapped row to a different fragment according to its type.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.NotifyListRequest;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.NotiObj;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.LoginUtility;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public class NotifyListFragment extends Fragment {
	// Debug Log
	Logger log = new Logger(getClass());
	/**
	 * Type codes compared with NotiObj.intNOTI_TYPE. The click listener routes on all three, and
	 * the adapter shows the customer ID only for INT_NOTI_TYPE_CASE.
	 */
	private static final int INT_NOTI_TYPE_CASE = 1;
	private static final int INT_NOTI_TYPE_ADT = 2;
	private static final int INT_NOTI_TYPE_SERVICE = 3;
	
	// control variables
	private ListView listNOTI;
	// (2)Request==================================
	NotifyListHandler mHandler;
	/**
	 * Created in getData and null before then, so every dismiss checks for null and isShowing
	 * first.
	 */
	private ProgressDialog pDialog;

	// DataObj====================================
	private ArrayList<NotiObj> aryNoti;

	// Adapter====================================
	private NotiListAdapter adpNotiListAdapter;

	// (2)Override================================
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// (2)Override================================
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout_ attributes on the root element are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.notifylist_fragment, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views, handler and request are set up on every creation of the view, restored or not.
		findViews();
		initData();
		// Runs after findViews because the listener is attached to listNOTI, which findViews sets.
		setLinstener();
	}

	// (5)Override================================
	@Override
	public void onResume() {
		LoginUtility.checkNotLoginRedirect(getActivity());
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes any soft keyboard left open, using the list's window token; listNOTI is set in
		// onActivityCreated, which runs before onResume.
		imm.hideSoftInputFromWindow(listNOTI.getWindowToken(), 0);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void findViews() {
		// getView() returns the view from onCreateView, so this can only run once that view
		// exists, as it does in onActivityCreated.
		listNOTI = (ListView) getView().findViewById(R.id.notifylist_listNOTI);
	}

	private void initData() {
		// (4)Request----------------------------------
		mHandler = new NotifyListHandler(getActivity());
		getData();
	}

	// (7)BindData.setAdapter----------------------------------
	private void setAdapter(ArrayList<NotiObj> arrayList) {
		// A new adapter is built on each successful response over the field aryNoti, so the
		// adapter rows and the click listener index the same list.
		adpNotiListAdapter = new NotiListAdapter(getActivity(), aryNoti);
		listNOTI.setAdapter(adpNotiListAdapter);
	}

	private void setLinstener() {
		listNOTI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Repaints the tapped row with the plain background, replacing the
				// background_highlight that the adapter gives rows whose intIS_READ is 2.
				view.setBackgroundResource(R.color.background);
				Fragment oFragment;
				Bundle bundle = new Bundle();
				// position indexes aryNoti directly, which holds because the adapter is built
				// over aryNoti with no header rows.
				int intNOTI_TYPE = aryNoti.get(position).intNOTI_TYPE;
				// Routing by type: 1 opens CaseViewFragment with strNOTI_CASE_ID; 2 opens
				// NotifyViewFragment with intNOTI_ADT_ID under STR_ADT_ID; 3 opens
				// CustServiceListFragment with no arguments.
				switch (intNOTI_TYPE) {
				case INT_NOTI_TYPE_CASE:
					oFragment = new CaseViewFragment();
					bundle.putString(CaseViewFragment.STR_CASE_ID, aryNoti.get(position).strNOTI_CASE_ID);
					oFragment.setArguments(bundle);
					replaceFragment(oFragment);
					break;
				case INT_NOTI_TYPE_ADT:
					oFragment = new NotifyViewFragment();
					bundle.putInt(NotifyViewFragment.STR_ADT_ID, aryNoti.get(position).intNOTI_ADT_ID);
					oFragment.setArguments(bundle);
					replaceFragment(oFragment);
					break;
				case INT_NOTI_TYPE_SERVICE:
					oFragment = new CustServiceListFragment();
					replaceFragment(oFragment);
					break;
				default:
					// Any other type value leaves the tap with no navigation.
					break;
				}
			}
		});
	}

	// (8)API- Get----------------------------------
	private void getData() {
		// (8)API- Show Loading dialog
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
		// The dialog is shown before the task is queued; if building or queueing throws, the catch
		// dismisses it here, because no response will come back to do so.
		try {
			// (8)API- call the request-------------------------------------
			NotifyListRequest notifyListRequest = new NotifyListRequest(
					getActivity().getApplication());
			// (4)API- invoke the executor-------------------------------------
			APIExecutor.APITask mAPITask = new APIExecutor.APITask(mHandler, notifyListRequest,	getActivity()) {
				protected void postExecute() {
				};
			};
			// Queued on the APIExecutor singleton; the response is handled later in
			// NotifyListHandler.handleWhatDone.
			APIExecutor.getInstance().putTask(mAPITask);
		} catch (Exception e) {
			if (null != pDialog && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Only called after the success branch has assigned aryNoti.
	 */
	private void BindJsonResult() {
		setAdapter(aryNoti);

	}

	// (10)Handler----------------------------------
	@SuppressLint("HandlerLeak")
	class NotifyListHandler extends APIExecutorHandler {
		/**
		 * A non-static inner class, so it can assign aryNoti and call the fragment's methods; the
		 * SuppressLint annotation silences the lint warning about this.
		 */
		public NotifyListHandler(Activity activity) {
			super(activity);
		}

		protected void handleWhatDone(android.os.Message msg) {
			try {
				// arg1 carries the API status and obj carries the APIResultInfo.
				int status = msg.arg1;
				APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
				switch (status) {
				case Constants.API_STATUS_SUCCESS:
					// request succeeded
					JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						// A fresh list on each success makes a repeated response replace the rows
						// rather than append to them: a second reply with 3 items shows 3 rows.
						aryNoti = new ArrayList<NotiObj>();
					// If the NOTI_LIST key is missing, getJSONArray throws; the catch logs it and
					// BindJsonResult is skipped.
					List<NotiObj> ary = NotiObj.convert(
							rs.getJSONArray("NOTI_LIST"));
					// An empty array leaves aryNoti empty, and an empty adapter is still bound,
					// clearing the list.
					if (ary.size() > 0) {
						aryNoti.addAll(ary);
					}
					BindJsonResult();
					break;
				// Non-success statuses bind nothing here; any alert message is shown in
				// postProcess.
				default:
					
					break;
				}
			} catch (Exception e) {
				log.e("handleMessage",
						"process JSONObject:" + e.getMessage() + e.toString(),
						e);
				return;
			} finally {
				// Runs on the success, other-status and exception paths alike, so the dialog
				// closes in each case.
				dismissProcessPrgress();
			}
		}

		protected void handleOtherWhat(android.os.Message msg) {
			return;
		}

		protected void postProcess(android.os.Message msg) {
			int what = msg.what;
			dismissProcessPrgress();
			try {

				// A null msg.obj makes getAlertMsg throw; the empty catch absorbs it, and the
				// dialog is already dismissed above.
				APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
				if (!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
					AlertUtility.showAlert(NotifyListFragment.this.getActivity(),
							AlertUtility.ALERT_TYPE.SYSTEM,
							rstInfo.getAlertMsg());
				}
			} catch (Exception e) {
			}
		}
	}

	// (11)BinData.Adapter----------------------------------
	public class NotiListAdapter extends ArrayAdapter<NotiObj> {
		private final Context context;
		private final ArrayList<NotiObj> itemsArrayList;

		public NotiListAdapter(Context context,
				ArrayList<NotiObj> itemsArrayList) {
			// Passing the list to super makes the adapter's count follow this list's size.
			super(context, R.layout.notifylist_fragment_listnoti_row,
					itemsArrayList);
			this.context = context;
			this.itemsArrayList = itemsArrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 1. Create inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 2. Get rowView from inflater
			View rowView = inflater.inflate(
					R.layout.notifylist_fragment_listnoti_row, parent, false);
			// A new row is inflated on every call instead of reusing convertView, so visibility
			// and orientation changes from earlier rows never carry over.
			try {
				LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.nitifylist_listnoti_row_layout);
				TextView tvCUSTIDNO = (TextView) rowView.findViewById(R.id.nitifylist_listnoti_row_tvCUSTIDNO);
				TextView tvNOTI_CNT = (TextView) rowView.findViewById(R.id.nitifylist_listnoti_row_tvNOTI_CNT);
				TextView tvNOTI_DT = (TextView) rowView.findViewById(R.id.nitifylist_listnoti_row_tvNOTI_DT);
				tvNOTI_CNT.setText(itemsArrayList.get(position).strNOTI_CNT);
				tvNOTI_DT.setText(itemsArrayList.get(position).strNOTI_DT);
				tvCUSTIDNO.setText(itemsArrayList.get(position).strNOTI_CASE_CUST_IDNO);
				// Hidden by default; only case-type rows make it visible.
				tvCUSTIDNO.setVisibility(View.GONE);
				if(itemsArrayList.get(position).intNOTI_TYPE == INT_NOTI_TYPE_CASE) {
					tvCUSTIDNO.setVisibility(View.VISIBLE);
				}
				// measure(0, 0) passes an unspecified size spec, so each text reports its natural
				// width before layout.
				tvCUSTIDNO.measure(0, 0);
				tvNOTI_CNT.measure(0, 0);
				tvNOTI_DT.measure(0, 0);
				// stack the texts vertically when they don't fit in one line
				if( (tvCUSTIDNO.getMeasuredWidth() + tvNOTI_CNT.getMeasuredWidth() + tvNOTI_DT.getMeasuredWidth() + 10) > listNOTI.getMeasuredWidth() ) {
					// Example: 120 + 200 + 150 + 10 = 480, which exceeds a list width of 400, so
					// the row stacks vertically. If the list has not been measured yet, its width
					// is 0 and every row stacks.
					layout.setOrientation(LinearLayout.VERTICAL);
				}
				// change the row color based on read state
				if (itemsArrayList.get(position).intIS_READ == 2) {
					// Only intIS_READ == 2 gets the highlight; other values keep the layout's
					// background.
					rowView.setBackgroundResource(R.color.background_highlight);
				}
			} catch (Exception e) {
			}

			// Any exception while filling the row is swallowed, and the row is returned as filled
			// so far.
			return rowView;
		}
	}

	// (11)FragmentReplace----------------------------------
	private void replaceFragment(Fragment _fragment) {
		((BaseContainerFragment) getParentFragment())
				.replaceFragment(_fragment, true);
	}

	// (6)ProgressBar----------------------------------
	private void dismissProcessPrgress() {
		// Both handleWhatDone and postProcess call this, so the isShowing check keeps a second
		// call from acting on a dialog that is already closed.
		if (null != pDialog && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	

}
