/*
 * Shows a policy text and requires a checkbox to be ticked before continuing. onCreate hides the
 * checkbox and the next button, then requests the text; on success the handler shows the text and
 * reveals both controls. Pressing next while the box is unticked shows an alert; otherwise a
 * SetPolicyRequest is sent, and on success HomeActivity is started and this activity finishes.
 * Both requests share one handler, and doingAPI records which request was sent last so the handler
 * knows how to read the response.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.GetPolicyCNTRequest;
import tw.com.velnolia.app.ccfapp.api.SetPolicyRequest;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.JSONUtility;

@SuppressLint("NewApi")
public class PolicyActivity extends ActionBarActivity {
	// app
	private Context context;
	// Debug Log
	Logger log = new Logger(getClass());

	// control variables
	private TextView tvPOLICY_CNT;
	private CheckBox chkPolicy;
	private Button btnNext;

	// (1)Request
	PolicyHandler mHandler;
	private ProgressDialog pDialog;
	/**
	 * Set just before each task is queued, and read by handleWhatDone to pick a branch. Because it
	 * holds one value, a response is read according to the most recent request sent.
	 */
	private DOING_API doingAPI;

	public enum DOING_API {
		GET_POLICY_CNT, SET_POLICY
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		findViews();
		initData();
		setSystemServices();
		setLinstener();
		// Runs last, after initData has created mHandler and hidden the controls, so the response
		// has a handler and reveals controls that start hidden.
		getData();
	}

	@Override
	protected void onStart() {
		queryDataBase();
		super.onStart();
	}

	@Override
	protected void onResume() {
		renderUI();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		restoreObject();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		saveData();
		releaseObject();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void findViews() {
		// control anything
		tvPOLICY_CNT = (TextView) findViewById(R.id.policy_tvpolicy_cnt);
		chkPolicy = (CheckBox) findViewById(R.id.policy_chkpolicy);
		btnNext = (Button) findViewById(R.id.policy_btnNext);
	}

	private void initData() {
		// 1 Control ----------------------------------------------------------
		mHandler = new PolicyHandler(PolicyActivity.this);
		// This activity serves as the context for the alert and for the Intent in gotoTabActivity.
		context = this;
		tvPOLICY_CNT.setText("");
		// hidden until the policy text has been loaded
		btnNext.setVisibility(View.GONE);
		chkPolicy.setVisibility(View.GONE);

	}

	private void queryDataBase() {
	}

	private void getData() {
		// (8)API- Show Loading dialog
		pDialog = ProgressUtils.startProgressDialog(this, 0, null);

		try {
			// Set before the task is queued so that the handler sees GET_POLICY_CNT when the
			// response arrives.
			doingAPI = DOING_API.GET_POLICY_CNT;
			// (8)API- call the request-------------------------------------
			GetPolicyCNTRequest myRequest = new GetPolicyCNTRequest(
					getApplication());
			// (4)API- invoke the executor-------------------------------------
			APIExecutor.APITask mAPITask = new APIExecutor.APITask(mHandler, myRequest, this) {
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

	private void setPolicyApprove() {
		// (8)API- Show Loading dialog
		pDialog = ProgressUtils.startProgressDialog(this, 0, null);
		
		try {
			// Overwrites GET_POLICY_CNT, so from here on the handler reads responses as the
			// approval result.
			doingAPI = DOING_API.SET_POLICY;
			SetPolicyRequest myRequest = new SetPolicyRequest(getApplication());
			// (4)API- invoke the executor-------------------------------------
			APIExecutor.APITask mAPITask = new APIExecutor.APITask(mHandler, myRequest, this) {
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

	private void setSystemServices() {
	}

	private void setLinstener() {
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unticked box shows the str_warn_policy_approve alert and sends no request.
				if(chkPolicy.isChecked() == false) {
					AlertUtility.showAlert(context, AlertUtility.ALERT_TYPE.EMPTY_INPUT, R.string.str_warn_policy_approve);
				} else {
					setPolicyApprove();
				}
			}
		});
	}

	private void renderUI() {

	}

	private void saveData() {
	}

	private void releaseObject() {
	}

	private void restoreObject() {
	}

	@SuppressLint("HandlerLeak")
	class PolicyHandler extends APIExecutorHandler {

		public PolicyHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void handleWhatDone(Message msg) {
			try {
				// A null doingAPI would throw here, but getData sets it during onCreate, before
				// any response can arrive.
				switch (doingAPI) {
				case GET_POLICY_CNT:
					int status = msg.arg1;
					APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
					switch (status) {
					case Constants.API_STATUS_SUCCESS:
						JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						// Reads POLICY.POLICY_CNT; if either key is missing, this throws, the
						// catch logs it, and the controls stay hidden, so the user cannot
						// continue.
						String strPOLICY_CNT = rs.getJSONObject("POLICY").getString("POLICY_CNT");
						Log.d("test", "policy:"+strPOLICY_CNT);
						tvPOLICY_CNT.setText(strPOLICY_CNT);
						btnNext.setVisibility(View.VISIBLE);
						chkPolicy.setVisibility(View.VISIBLE);
						// Returns skip the log line after the switch; the finally block still
						// closes the dialog.
						return;
					default:
						return;
					}
				case SET_POLICY:
					// Reuses the status variable declared in the GET_POLICY_CNT case, which is in
					// scope across the whole switch; this branch reads only arg1 and parses no
					// content.
					status = msg.arg1;
					switch (status) {
					case Constants.API_STATUS_SUCCESS:
						// Only a success status moves on; any other status leaves the user on this
						// screen with the box still ticked.
						gotoTabActivity();
						break;
					}
					break;
				}
				// Reached only through the SET_POLICY branch, because every GET_POLICY_CNT path
				// returns first.
				log.d("msg.what", "default");
			} catch (Exception e) {
				log.e("handleMessage",
						"process JSONObject:" + e.getMessage() + e.toString(),
						e);
				return;
			} finally {
				dismissProcessPrgress();
			}
		}

		protected void handleOtherWhat(android.os.Message msg) {
			return;
		}

		@Override
		protected void postProcess(android.os.Message msg) {
			// Unlike the notification fragments, this postProcess only closes the dialog and shows
			// no alert message.
			dismissProcessPrgress();
		}

		@Override
		protected void handleLogonFailure(android.os.Message msg) {
			super.handleLogonFailure(msg);
		}

	}

	private void dismissProcessPrgress() {
		if (null != pDialog && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	private void gotoTabActivity() {
		Intent intent = new Intent(context, HomeActivity.class);
		startActivity(intent);
		// finish() removes this activity, so going back from HomeActivity does not return to the
		// policy screen.
		finish();
	}
}
