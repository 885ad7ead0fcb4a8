/*
 * Lets the user change the login password. The send button checks the typed old password against
 * the one stored in CCFApplication and requires a non-empty new password that matches its
 * confirmation. It then stores newPwd, opens a progress dialog and posts WHAT_CHGPWD_GOING to
 * ChgPwdHandler. The handler queues a ChgPwdRequest on APIExecutor. On success it saves the new
 * password to the application profile and shows an alert whose callback opens HomeActivity. newPwd
 * and processDialog are shared between the click listener and the handler.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.ChgPwdRequest;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;

public class ChgPwdActivity extends ActionBarActivity {
	/**
	 * WHAT_CHGPWD_GOING is posted by the send button and consumed by handleOtherWhat to start the
	 * request.
	 */
	public static final int WHAT_CHGPWD_GOING = 201;
	public static final int WHAT_CHGPWD_DONE = 202;
	public static final int WHAT_CHGPWD_FAILURE = 209;

	private EditText oPwd;
	private EditText nPwd;
	private EditText cnPwd;

	private Button buttonReturnToSettings;
	private Button buttonSend;

	/**
	 * Cleared on each send click and set only after validation passes; the handler reads it both
	 * to build the request and to store on success.
	 */
	private String newPwd;

	// Object
	ChgPwdHandler mHandler;

	private ProgressDialog processDialog;

	Logger log = new Logger(this.getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chg_pwd);

		findViews();

		initData();

		setLinstener();
	}

	@Override
	protected void onStart() {
		queryDataBase();

		setAdapter();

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
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * View相關處理方法</br>
	 * 1.初始化元件</br>
	 */
	private void findViews() {
		// Button Object
		buttonReturnToSettings = (Button) findViewById(R.id.buttonReturnToSettings);
		buttonSend = (Button) findViewById(R.id.buttonSubmit);

		// EditText Object
		oPwd = (EditText) findViewById(R.id.editOrgPwd);
		nPwd = (EditText) findViewById(R.id.editNewPwd);
		cnPwd = (EditText) findViewById(R.id.editConfirmPwd);
	}

	/**
	 * 變數初始化</br>
	 */
	private void initData() {
		mHandler = new ChgPwdHandler(this);
	}

	/**
	 * 資料庫查詢動作</br>
	 */
	private void queryDataBase() {

	}

	/**
	 * 將資料轉換為Adapter並且Binding到View</br>
	 */
	private void setAdapter() {

	}

	/**
	 * 元件監聽事件</br>
	 */
	private void setLinstener() {
		buttonReturnToSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strOPwd;
				CCFApplication app = (CCFApplication) getApplication();
				strOPwd = app.getPwd();

				// A missing stored password is treated as empty, so it matches an empty
				// old-password field.
				if (strOPwd == null) {
					strOPwd = "";
				}
				String inOPwd = oPwd.getText().toString();
				newPwd = null;

				if (strOPwd.equals(inOPwd)) {
					// check new passwd
					String inNPwd = nPwd.getText().toString();
					String inCNPwd = cnPwd.getText().toString();

					// An empty new password is rejected even if the confirmation is also empty;
					// "abc" against "abd" also fails here.
					if ("".equals(inNPwd) || !inNPwd.equals(inCNPwd)) {
						AlertUtility.showAlert(ChgPwdActivity.this,
								AlertUtility.ALERT_TYPE.WRONG_INPUT,
								R.string.str_warn_WRONG_CONFIRM_PWD);
					} else {
						newPwd = inNPwd;
						processDialog = ProgressUtils.startProgressDialog(ChgPwdActivity.this, 0, null);
						// The request is not built here; the handler builds and queues it when
						// this message arrives.
						mHandler.sendEmptyMessage(WHAT_CHGPWD_GOING);
					}
				} else {
					AlertUtility.showAlert(ChgPwdActivity.this,
							AlertUtility.ALERT_TYPE.WRONG_INPUT,
							R.string.str_warn_WRONG_PWD);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	class ChgPwdHandler extends APIExecutorHandler {

		public ChgPwdHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void handleWhatDone(Message msg) {
			CCFApplication app = (CCFApplication) getApplication();
			final int status = msg.arg1;
			APIResultInfo result = (APIResultInfo) msg.obj;
			final String alertMsg = result.getAlertMsg();
			final String errMsg = result.getErrorMsg();

			switch (status) {
			case Constants.API_STATUS_SUCCESS:

				// The stored password changes only after the server reports success, then the
				// profile is saved.
				app.setPwd(newPwd);

				app.saveProfile();

				dismissProcessProgress();

				// HomeActivity is started only when the alert's callback runs, not immediately.
				AlertUtility.showAlert(ChgPwdActivity.this,
						AlertUtility.ALERT_TYPE.SYSTEM, alertMsg,
						new AlertUtility.AlertCallback() {

							@Override
							public void execute(Context context) {
								Intent intent = new Intent();

								intent.setClass(ChgPwdActivity.this,
										HomeActivity.class);

								startActivity(intent);
							}
						});

				break;
			// Statuses other than these two do nothing in this method.
			case Constants.API_STATUS_OTHER_CAUSE:
				dismissProcessProgress();
				AlertUtility.showAlert(ChgPwdActivity.this,
						AlertUtility.ALERT_TYPE.SYSTEM, errMsg);
				break;
			}
		}

		@Override
		protected void handleOtherWhat(Message msg) {
			CCFApplication app = (CCFApplication) getApplication();

			switch (msg.what) {
			case WHAT_CHGPWD_GOING:
				// app.getPwd() still returns the old password here, because setPwd runs only on
				// success.
				APIExecutor.APITask mTask = new APIExecutor.APITask(this, new ChgPwdRequest(app,
						app.getPwd(), newPwd), ChgPwdActivity.this) {

					@Override
					protected void postExecute() {

					}
				};

				APIExecutor.getInstance().putTask(mTask);
				break;
			}
		}

		@Override
		protected void postProcess(Message msg) {
			// The dialog stays open for the message that starts the request; every other message
			// closes it.
			switch (msg.what) {
			case WHAT_CHGPWD_GOING:
				break;
			default:
				dismissProcessProgress();
				break;
			}
		}
	}

	private void dismissProcessProgress() {
		// Nulled after dismissal, so repeated calls, such as from handleWhatDone and postProcess,
		// do nothing.
		if (processDialog != null) {
			processDialog.dismiss();
			processDialog = null;
		}
	}

	/**
	 * UI顯示處理方法</br>
	 */
	private void renderUI() {

	}

	/**
	 * 資料儲存 </br>
	 */
	private void saveData() {

	}

	/**
	 * 實體與變數釋放 </br>
	 */
	private void releaseObject() {

	}

	/**
	 * 資料與物件還原 </br>
	 */
	private void restoreObject() {

	}
}
