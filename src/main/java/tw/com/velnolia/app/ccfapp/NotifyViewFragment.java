/*
 * Shows one notice, chosen by an int ID passed in the arguments under STR_ADT_ID. When the
 * activity is created, it reads that ID, shows a progress dialog and queues an AdtRequest carrying
 * it. On success, the handler parses the "ADT" object into oAdtObj and fills the date and content
 * text views. It then asks the hosting TabActivity to getUpdate. The back button pops the parent
 * BaseContainerFragment's stack; if nothing was popped, it replaces this fragment with a new
 * NotifyListFragment.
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
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.AdtRequest;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.AdtObj;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.LoginUtility;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public class NotifyViewFragment extends Fragment {
	// Debug Log
	Logger log = new Logger(getClass());

	// control variables
	private TextView tvADT_DT;
	private TextView tvADT_CNT;
	private Button btnBack;

	// (2)Request==================================
	private int intMAJ_SEQ_ID;
	/**
	 * Created in initData before getData queues the request that reports back to it.
	 */
	NotifyViewHandler mHandler;
	private ProgressDialog pDialog;

	// DataObj====================================
	private AdtObj oAdtObj;
	/**
	 * The argument key under which NotifyListFragment puts intNOTI_ADT_ID when it opens this
	 * fragment.
	 */
	public static String STR_ADT_ID = "ADT_ID";
	
	// (2)Override================================
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout_ attributes on the root element are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.noticeview_fragment, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		initData();
		// Runs after findViews because the listener is attached to btnBack, which findViews sets.
		setLinstener();
	}

	// (5)Override================================
	@Override
	public void onResume() {
		LoginUtility.checkNotLoginRedirect(getActivity());
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes any open soft keyboard, using the date view's window token.
		imm.hideSoftInputFromWindow(tvADT_DT.getWindowToken(), 0);
		super.onResume();
	}

	private void findViews() {
		// (3)control anything else a--------------------------
		tvADT_DT = (TextView) getView().findViewById(R.id.notiview_tvADT_DT);
		tvADT_CNT = (TextView) getView().findViewById(R.id.notiview_tvADT_CNT);
		btnBack = (Button) getView().findViewById(R.id.notiview_btnBack);
	}

	private void initData() {
		// (4)control anything else---------------------------------
		intMAJ_SEQ_ID = getArguments().getInt(STR_ADT_ID);
		mHandler = new NotifyViewHandler(getActivity());
		getData();
	}

	private void setLinstener() {
		// (8)Linstener----------------------------------
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackFragment();
			}
		});

	}

	// (8)API- Get----------------------------------
	private void getData() {
		// (8)API- Show Loading dialog
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
		// If building or queueing the request throws, the catch closes the dialog, because no
		// handler callback will do it.
		try {
			// (8)API- call the request-------------------------------------
			AdtRequest adtRequest = new AdtRequest(getActivity().getApplication());
			// The ID must be set before the task is queued, because the request is handed to the
			// executor as it stands.
			adtRequest.setMAJ_SEQ_ID(intMAJ_SEQ_ID);
			// (4)API- invoke the executor-------------------------------------
			APIExecutor.APITask mAPITask = new APIExecutor.APITask(mHandler, adtRequest,
					getActivity()) {
				protected void postExecute() {
				};
			};
			APIExecutor.getInstance().putTask(mAPITask);
		} catch (Exception e) {
			if (null != pDialog && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	private void BindJsonResult() {
		// When oAdtObj is null, binding is skipped and the text views keep whatever the layout
		// sets.
		if(oAdtObj != null) {
			tvADT_DT.setText(oAdtObj.strADT_DT);
			tvADT_CNT.setText(oAdtObj.strADT_CNT);
		}

	}
	
	// (10)Handler----------------------------------
	@SuppressLint("HandlerLeak")
	class NotifyViewHandler extends APIExecutorHandler {
		public NotifyViewHandler(Activity activity) {
			super(activity);
		}

		protected void handleWhatDone(android.os.Message msg) {
			try {
				// The inner try's catch and its default case both return early, so the TabActivity
				// update below runs only after a successful bind; the outer finally still runs on
				// every path.
				try {
					int status = msg.arg1;
					APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
					switch (status) {
					case Constants.API_STATUS_SUCCESS:
						// request succeeded
						JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						oAdtObj = new AdtObj();
						oAdtObj = AdtObj.convert(rs.getJSONObject("ADT"));
						BindJsonResult();
						break;
					default:
						// Non-success statuses skip both binding and the TabActivity update.
						return;
					}
				} catch (Exception e) {
					log.e("handleMessage", "process JSONObject:" + e.getMessage()
							+ e.toString(), e);
					return;
				}
				// refresh the tab host after the notice has been read
				try {
					((TabActivity) NotifyViewFragment.this.getActivity()).getUpdate();
				} catch (Exception e) {
				}
			} finally {
				// Runs on every path out of handleWhatDone, including the early returns.
				log.d("final", "aa");
				dismissProcessPrgress();
			}
		}

		@Override
		protected void handleOtherWhat(android.os.Message msg) {
			return;
		}

		protected void postProcess(android.os.Message msg) {
			int what = msg.what;
			dismissProcessPrgress();
			try {

				// A null msg.obj throws inside this try and is absorbed by the empty catch; the
				// dialog is already dismissed above.
				APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
				if (!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
					AlertUtility.showAlert(NotifyViewFragment.this.getActivity(),
							AlertUtility.ALERT_TYPE.SYSTEM,
							rstInfo.getAlertMsg());
				}
			} catch (Exception e) {
			}
		}
	}

	// (11)FragmentReplace----------------------------------
	private void BackFragment() {
		// A false result means the container had nothing to pop, for example when this fragment
		// was shown first; the list is then rebuilt in its place.
		final boolean blnPop = ((BaseContainerFragment) getParentFragment()).popFragment();
		if (!blnPop) {
			replaceFragment();
		}
	}
	
	private void replaceFragment() {
		// A new NotifyListFragment loads the list again through its own request.
		Fragment oFragment = new NotifyListFragment();
		((BaseContainerFragment) getParentFragment()).replaceFragment(oFragment, false);
	}

	// (6)ProgressBar----------------------------------
	private void dismissProcessPrgress() {
		if (null != pDialog && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
