/*
 * Shows a list of cases filtered by one of three tabs (stand-by, rejected, all) and opens a case's
 * detail view when its row is tapped. When the activity is created, the fragment binds its views,
 * creates the handler, selects the stand-by tab and requests data. Each tab button does the same
 * three steps: set intQUERY_STATUS, restyle the tabs, re-query. getData queues a CaseListRequest
 * on APIExecutor with CaseListHandler. The handler parses CASE_LIST and the per-tab counts,
 * rebuilds the adapter over aryCASE, refreshes the badges and closes the progress dialog. aryCASE,
 * intQUERY_STATUS, pDialog and toast are shared between the UI callbacks and the handler.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.CaseListRequest;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CaseObj;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.LoginUtility;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.JSONUtility;

@SuppressLint("HandlerLeak")
public class CaseListFragment extends Fragment {

	// =========================Data===========================//
	// Fragment
	private RelativeLayout ltStandBy;
	private RelativeLayout ltReject;
	private RelativeLayout ltAll;

	private Button btnStandBy;
	private Button btnReject;
	private Button btnAll;

	/**
	 * Bound in findViews; its window token is also used in onResume to hide the soft keyboard.
	 */
	private ListView listCASE;

	/**
	 * Per-tab count badges, filled and shown or hidden by SetBadge after each successful response.
	 */
	private TextView tvBadgeForStandBy;
	private TextView tvBadgeForReject;
	private TextView tvBadgeForAll;

	// ArrayList/Array
	private ArrayList<CaseObj> aryCASE;

	// Object
	private CaseListAdapter adpCaseListAdapter;
	/**
	 * Holds the last "no case" toast so that getData and onPause can cancel it before a new
	 * request or when leaving the screen.
	 */
	Toast toast;
	/**
	 * Created in initData before the first getData, which hands it to every queued task.
	 */
	CaseListHandler mHandler;

	// dialog
	private ProgressDialog pDialog;

	// Query
	private final static int INT_QUERY_ALL = 0;
	/**
	 * Codes sent as the request's query status; the same value picks the highlighted tab and the
	 * badge that SetBadge hides.
	 */
	private final static int INT_QUERY_STANDBY = 1;
	private final static int INT_QUERY_REJECT = 2;
	/**
	 * Current tab. Callers set it before switchQueryStatus and getData, so the styling and the
	 * request always agree.
	 */
	private int intQUERY_STATUS;

	// others
	Logger log = new Logger(this.getClass());

	/**
	 * Totals from the last successful response; all three are reset to 0 if any of the count keys
	 * cannot be read.
	 */
	private int intCASE_STANDBY_NOS = 0;
	private int intCASE_REJECT_NOS = 0;
	private int intCASE_ALL_NOS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes getView() for findViews.
		return inflater.inflate(R.layout.caselist_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views, handler and listeners are set up on every creation of the view, restored or not.
		findViews();
		// Order matters: initData needs the bound views, because switchQueryStatus restyles the
		// tabs and the ListView is used later.
		initData();
		setLinstener();
	}

	@Override
	public void onPause() {
		cancelToast();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Run on every resume so that a logged-out user is redirected even when returning to this
		// screen.
		LoginUtility.checkNotLoginRedirect(getActivity());

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// listCASE is bound in onActivityCreated, which runs before onResume.
		imm.hideSoftInputFromWindow(listCASE.getWindowToken(), 0);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void findViews() {
		// getView() is non-null here because this is only called from onActivityCreated, after
		// onCreateView returned the layout.
		ltStandBy = (RelativeLayout) getView().findViewById(
				R.id.caselist_ltStandBy);
		ltReject = (RelativeLayout) getView().findViewById(
				R.id.caselist_ltReject);
		ltAll = (RelativeLayout) getView().findViewById(R.id.caselist_ltAll);

		btnStandBy = (Button) getView().findViewById(R.id.caselist_btnStandBy);
		btnReject = (Button) getView().findViewById(R.id.caselist_btnReject);
		btnAll = (Button) getView().findViewById(R.id.caselist_btnAll);

		listCASE = (ListView) getView().findViewById(R.id.caselist_listCASE);

		tvBadgeForStandBy = (TextView) getView().findViewById(
				R.id.caselist_tvBadgeForStandBy);
		tvBadgeForReject = (TextView) getView().findViewById(
				R.id.caselist_tvBadgeForReject);
		tvBadgeForAll = (TextView) getView().findViewById(
				R.id.caselist_tvBadgeForAll);

		listCASE = (ListView) getView().findViewById(R.id.caselist_listCASE);
	}

	private void initData() {
		mHandler = new CaseListHandler(getActivity());

		intQUERY_STATUS = INT_QUERY_STANDBY;
		// Stand-by is the initial tab, so the first request and the first highlight both use
		// INT_QUERY_STANDBY.
		switchQueryStatus();

		getData();
	}

	private void setAdapter() {
		// A new adapter wraps the current aryCASE on each response, so list positions match the
		// aryCASE indexes read by the item click listener.
		adpCaseListAdapter = new CaseListAdapter(getActivity(), aryCASE);
		listCASE.setAdapter(adpCaseListAdapter);
		listCASE.invalidateViews();
	}

	private void setLinstener() {
		btnStandBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-queries even when the tab is already selected, which refreshes the list and
				// counts.
				intQUERY_STATUS = INT_QUERY_STANDBY;
				switchQueryStatus();

				getData();
			}
		});
		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intQUERY_STATUS = INT_QUERY_REJECT;
				switchQueryStatus();

				getData();
			}
		});
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intQUERY_STATUS = INT_QUERY_ALL;
				switchQueryStatus();

				getData();
			}
		});

		listCASE.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long id) {
				((TextView) v.findViewById(R.id.caselist_listcase_row_tvBadge)).setVisibility(View.INVISIBLE);

				// pos indexes aryCASE directly; this is valid because the adapter was built from
				// the same list.
				Bundle bundle = new Bundle();
				bundle.putString(CaseViewFragment.STR_CASE_ID, aryCASE.get(pos).strCASE_ID);

				Fragment navigationFragment = new CaseViewFragment();
				navigationFragment.setArguments(bundle);
				// Delegates to the parent container, pushing the detail fragment in place of this
				// one.
				replaceFragment(navigationFragment);
			}
		});
	}

	private void getData() {
		cancelToast();

		// The dialog opens before the task is queued; the handler closes it, or the catch below
		// does if building the task throws.
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);

		try {

			CaseListRequest mRequest = new CaseListRequest(
					getActivity().getApplication());
			mRequest.setQUERY_STATUS(intQUERY_STATUS);

			// postExecute is empty; results arrive only through mHandler.
			APIExecutor.APITask mTask = new APIExecutor.APITask(mHandler, mRequest, getActivity()) {

				@Override
				protected void postExecute() {

				}
			};

			APIExecutor.getInstance().putTask(mTask);
		} catch (Exception ex) {
			dismissProcessPrgress();
		}
	}

	/**
	 * Writes all three counts, then shows a badge only for a tab that is not current and has a
	 * count above 0. Example: current stand-by with counts 3/0/5 hides stand-by (current) and
	 * reject (zero), and shows "5" on all.
	 */
	private void SetBadge() {
		tvBadgeForStandBy.setText(String
				.valueOf(intCASE_STANDBY_NOS));
		tvBadgeForReject.setText(String.valueOf(intCASE_REJECT_NOS));
		tvBadgeForAll.setText(String.valueOf(intCASE_ALL_NOS));

		// 先不顯示
		tvBadgeForStandBy.setVisibility(View.INVISIBLE);
		tvBadgeForReject.setVisibility(View.INVISIBLE);
		tvBadgeForAll.setVisibility(View.INVISIBLE);

		if (intQUERY_STATUS != INT_QUERY_STANDBY) {
			if (intCASE_STANDBY_NOS > 0) {
				tvBadgeForStandBy.setVisibility(View.VISIBLE);
			}
		}
		if (intQUERY_STATUS != INT_QUERY_REJECT) {
			if (intCASE_REJECT_NOS > 0) {
				tvBadgeForReject.setVisibility(View.VISIBLE);
			}
		}
		if (intQUERY_STATUS != INT_QUERY_ALL) {
			if (intCASE_ALL_NOS > 0) {
				tvBadgeForAll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inflates a fresh row on every getView call; convertView is not reused.
	 */
	@SuppressLint("ViewHolder")
	public class CaseListAdapter extends ArrayAdapter<CaseObj> {
		private final Context context;
		private final ArrayList<CaseObj> itemsArrayList;

		public CaseListAdapter(Context context, ArrayList<CaseObj> itemsArrayList) {

			super(context, R.layout.caselist_fragment_listcase_row,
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
					R.layout.caselist_fragment_listcase_row, parent, false);

			try {

				// 3. Get the badge and text views from the rowView
				TextView tvBadge = (TextView) rowView
						.findViewById(R.id.caselist_listcase_row_tvBadge);
				TextView tvCUSTIDNO = (TextView) rowView
						.findViewById(R.id.caselist_listcase_row_tvCUSTIDNO);
				TextView tvCUSTNAME = (TextView) rowView
						.findViewById(R.id.caselist_listcase_row_tvCUSTNAME);
				TextView tvCASE_STATUS = (TextView) rowView
						.findViewById(R.id.caselist_listcase_row_tvCASE_STATUS);
				TextView tvAPPL_DT = (TextView) rowView
						.findViewById(R.id.caselist_listcase_row_tvAPPL_DT);
				TextView tvVENDNO = (TextView) rowView
						.findViewById(R.id.caselist_listcase_row_tvVENDNO);
				LinearLayout layoutVENDNO = (LinearLayout) rowView
						.findViewById(R.id.caselist_listcase_row_layoutVENDNO);

				// The badge is shown only for an intNOTI_NOS of 1 or more; 0 or a negative value
				// hides it.
				if (itemsArrayList.get(position).intNOTI_NOS < 1) {
					tvBadge.setVisibility(View.INVISIBLE);
				} else {
					tvBadge.setVisibility(View.VISIBLE);
					tvBadge.setText(String.valueOf(itemsArrayList.get(position).intNOTI_NOS));
				}
				
				// The vendor line stays hidden unless strVENDNO is non-empty. A null strVENDNO
				// throws here and is caught below, leaving the text fields after it unset.
				layoutVENDNO.setVisibility(View.GONE);
				if (!itemsArrayList.get(position).strVENDNO.isEmpty()) {
					layoutVENDNO.setVisibility(View.VISIBLE);
				}
				
				tvCUSTIDNO.setText(itemsArrayList.get(position).strCUSTIDNO_MASK);
				tvCUSTNAME.setText(itemsArrayList.get(position).strCUSTNAME);
				tvCASE_STATUS.setText(itemsArrayList.get(position).strCASE_STATUS);
				tvAPPL_DT.setText(itemsArrayList.get(position).strAPPL_DT);
				tvVENDNO.setText(itemsArrayList.get(position).strVENDNO);

			} catch (Exception ex) {

			}

			// 4. return rowView
			return rowView;
		}
	}

	private void replaceFragment(Fragment newFragment) {
		// The parent fragment must be a BaseContainerFragment, or the cast throws.
		BaseContainerFragment container = (BaseContainerFragment) getParentFragment();
		container.replaceFragment(newFragment, true);
	}

	/**
	 * Resets all three tabs to the plain style, then highlights one; an unknown status falls back
	 * to stand-by.
	 */
	private void switchQueryStatus() {
		ltStandBy.setBackgroundResource(R.drawable.tabbutton);
		ltReject.setBackgroundResource(R.drawable.tabbutton);
		ltAll.setBackgroundResource(R.drawable.tabbutton);

		btnStandBy.setTextAppearance(getActivity(), R.style.caselist_tab);
		btnReject.setTextAppearance(getActivity(), R.style.caselist_tab);
		btnAll.setTextAppearance(getActivity(), R.style.caselist_tab);

		switch (intQUERY_STATUS) {
		case INT_QUERY_STANDBY:
			btnStandBy.setTextAppearance(getActivity(), R.style.caselist_tab_focus);
			ltStandBy.setBackgroundResource(R.drawable.tabbutton_focus);
			break;
		case INT_QUERY_REJECT:
			btnReject.setTextAppearance(getActivity(), R.style.caselist_tab_focus);
			ltReject.setBackgroundResource(R.drawable.tabbutton_focus);
			break;
		case INT_QUERY_ALL:
			btnAll.setTextAppearance(getActivity(), R.style.caselist_tab_focus);
			ltAll.setBackgroundResource(R.drawable.tabbutton_focus);
			break;
		default:
			btnStandBy.setTextAppearance(getActivity(), R.style.caselist_tab_focus);
			ltStandBy.setBackgroundResource(R.drawable.tabbutton_focus);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	class CaseListHandler extends APIExecutorHandler {

		public CaseListHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void handleWhatDone(Message msg) {
			try {
				// arg1 carries the API status and obj the APIResultInfo with the raw response.
				final int status = msg.arg1;
				APIResultInfo rstInfo = (APIResultInfo) msg.obj;

				// Only success is handled here; any other status goes straight to the finally
				// block, which closes the dialog.
				switch (status) {
				case Constants.API_STATUS_SUCCESS:
					JSONObject rs = JSONUtility
							.transferToJSON(rstInfo.getResultContent());
					List<CaseObj> list = CaseObj.convert(rs
							.getJSONArray("CASE_LIST"));

					// Always replaced by a new list, so an empty result clears the previous rows
					// and also shows the "no case" toast.
					aryCASE = new ArrayList<CaseObj>();
					if (list.size() > 0) {
						aryCASE.addAll(list);
					} else {
						toast = Toast.makeText(getActivity(),
								R.string.str_case_no_case, Toast.LENGTH_LONG);
						toast.show();
					}

					// Parsed in a separate try, so missing count keys do not discard the case list
					// already read.
					try {
						intCASE_STANDBY_NOS = rs
								.getInt("CASE_STANDBY_NOS");
						intCASE_REJECT_NOS = rs
								.getInt("CASE_REJECT_NOS");
						intCASE_ALL_NOS = rs.getInt("CASE_ALL_NOS");
					} catch (Exception ex) {
						intCASE_STANDBY_NOS = 0;
						intCASE_REJECT_NOS = 0;
						intCASE_ALL_NOS = 0;
					}

					setAdapter();
					SetBadge();
					break;
				}
			} catch (Exception ex) {
				log.e("handleMessage", "process JSONObject:" + ex.getMessage()
						+ ex.toString(), ex);
			} finally {
				// Runs even when parsing throws, so the progress dialog cannot stay open after a
				// response.
				dismissProcessPrgress();
			}
		}

		@Override
		protected void handleOtherWhat(Message msg) {
		}

		@Override
		protected void postProcess(Message msg) {
			final int status = msg.what;

			// Closes the dialog first, then shows any non-empty alert text from the result; a
			// missing or wrong obj is swallowed.
			dismissProcessPrgress();

			try {
				APIResultInfo rstInfo = (APIResultInfo) msg.obj;
				if (!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM,
							rstInfo.getAlertMsg());
				}
			} catch (Exception ex) {
			}
		}

	}

	private void dismissProcessPrgress() {
		// Dismisses only a dialog that is still showing; pDialog keeps its reference afterwards.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	private void cancelToast() {
		// Cancels only while the toast's view is on screen.
		if (toast != null && toast.getView().isShown())
			toast.cancel();
	}
}
