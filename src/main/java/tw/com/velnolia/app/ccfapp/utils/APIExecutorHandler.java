/*
 * Base Handler for messages posted after an API call, tied to an activity. handleMessage first
 * checks the result for an update notice and prompts the user. It then dispatches on what:
 * successful or other-cause calls go to handleWhatDone, logon and auth failures go to
 * handleLogonFailure, and any other status is re-sent as an exception. Network issues, exceptions
 * and failures show a toast. Every path ends with one postProcess call and one base handleMessage
 * call.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.core.PrefData;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.utils.JSONUtility;

/**
 * 用以處理API執行後所回傳的Message<br>
 */
public abstract class APIExecutorHandler extends Handler {
	// FOR ACTIVITY
	protected Activity activity = null;

	public APIExecutorHandler(Activity target) {
		this.activity = target;
	}

	public APIExecutorHandler(Activity target, Looper loop) {
		super(loop);
		this.activity = target;
	}

	/**
	 * everything should be processed here
	 */
	@Override
	public void handleMessage(Message msg) {
		// arg1 holds the API status; arg2 holds a string resource id for the error toast.
		int apiStatus = msg.arg1;
		int msg_id = msg.arg2;
		
		// Runs before dispatch for every what. It acts only when obj is an APIResultInfo whose
		// content parses to JSON with a non-null APP_URL.
		checkUpdateURL(msg);
		
		switch (msg.what) {
		case APIExecutor.API_EXECUTE_WHAT_DONE:
			// arg1 = the API status
			switch (apiStatus) {
			case Constants.API_STATUS_SUCCESS:
			case Constants.API_STATUS_OTHER_CAUSE:
				handleWhatDone(msg);
				postProcess(msg);
				super.handleMessage(msg);
				return;
			case Constants.API_STATUS_LOGON_FAIL:
			case Constants.API_STATUS_NONAUTH:
				handleLogonFailure(msg);
				postProcess(msg);
				super.handleMessage(msg);
				return;
			default:
				// The nested call runs the API_EXECUTE_WHAT_EXCEPTION branch, which itself calls
				// postProcess and the base handler.
				msg.what = APIExecutor.API_EXECUTE_WHAT_EXCEPTION;
				// Returns straight after the nested call, so postProcess and the base handler are
				// not run a second time.
				this.handleMessage(msg);
				return;
			}
		case APIExecutor.API_EXECUTE_WHAT_ASYNC:
			handleWhatAsync(msg);
			break;
			
		case APIExecutor.API_EXECUTE_WHAT_NETWORK_ISSUE:
		case APIExecutor.API_EXECUTE_WHAT_EXCEPTION:
		case APIExecutor.API_EXECUTE_WHAT_FAILURE:
			// 如果arg2 = 0，則從ResourceR去拿T_NETWORK_UNKNOWN以
			// 狀態列形式顯示
			if (activity != null) {
				// A positive arg2 is used as the toast's string resource; 0 or less falls back to
				// the generic unknown-network string. Nothing is shown when activity is null.
				if (msg_id > 0 ) {
					Toast.makeText(activity, msg_id, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.str_err_NETWORK_UNKNOWN, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			handleOtherWhat(msg);
			break;
		}
		postProcess(msg);
		super.handleMessage(msg);
	}

	// 後置處理
	/** handlerMessage最後的閘道Process**/
	protected abstract void postProcess(Message msg);

	/**
	 * Called for API_EXECUTE_WHAT_DONE when arg1 is API_STATUS_SUCCESS or API_STATUS_OTHER_CAUSE.
	 */
	protected abstract void handleWhatDone(Message msg);

	/** other situation **/
	protected abstract void handleOtherWhat(Message msg);

	/**AsynchTask之前的閘道Process**/
	protected void handleWhatAsync(Message msg) {
	}

	// 登入失敗時
	protected void handleLogonFailure(Message msg) {
		LoginUtility.RedirectToLogin(this.activity);
	}

	/**
	 * Lets subclasses reach Handler's own handleMessage and skip this dispatch.
	 */
	protected final void defaultHandleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
	/**
	 * 檢查是不是有更新達成
	 */
	private void checkUpdateURL(Message msg){
		
		// Any exception is caught and ignored, so a bad obj, a missing UPD_MSG or a null activity
		// leaves the dispatch below unaffected.
		try{
			APIResultInfo rstInfo = (APIResultInfo)msg.obj;
			JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
			if(rs != null){
				if(!rs.isNull("APP_URL")){
					//取出Update Message與URL
					final String strUrl = rs.getString("APP_URL");
					// Once APP_URL is present, UPD_MSG must be too; otherwise getString throws and
					// the whole check is dropped.
					final String strUPD_MSG  = rs.getString("UPD_MSG");
					
					//判斷更新的強迫性
					if(!rs.isNull("FORCE_UPDATE")){
						//強迫性更新，每次都會出現，且不能更動
						AlertUtility.showAlert(activity, AlertUtility.ALERT_TYPE.SYSTEM, strUPD_MSG,
								new AlertUtility.AlertCallback() {
									
									// A FORCE_UPDATE key of any value makes the alert
									// uncancellable. It is shown on every such reply with no time
									// limit, and confirming it opens APP_URL in a browser.
									@Override
									public void execute(Context context) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
										activity.startActivity(browserIntent);
									}
								});
						
					}else{
						//取得上一次更新提示的時間點
						PrefData prefData = new PrefData(activity.getApplicationContext());
						// Holds the epoch second of the last optional prompt. A missing or
						// unparsable value counts as 0, so the first reply carrying APP_URL
						// prompts.
						Integer upd_time = 0;
						try{
							upd_time = Integer.parseInt(prefData.GetALERT_UPD_TIME());
						}catch(Exception e){
							upd_time = 0;
						}

						// Prompts at most once per 86400 seconds. With a saved value of 1000, the
						// next prompt comes only once nowSeconds exceeds 87400.
						final long nowSeconds = (System.currentTimeMillis() / 1000L);
						
						//超過間隔時間才會提示更新(1天)
						if (nowSeconds > upd_time + 86400){
							// Saves the time the dialog is shown, whatever the user then chooses.
							prefData.SetALERT_UPD_TIME(String.valueOf(nowSeconds));
							
							AlertUtility.showConfirm(activity, strUPD_MSG, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
								        // which is the clicked index in str_confirm_items: 0 opens
								        // the URL and 1 only closes the dialog.
								        switch(which){
								        	case 0:		//確認
								            	
								            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
								            	activity.startActivity(browserIntent);
								            break;
								            
								            case 1: 	//取消
								            	
								            	
								            break;
								        }
								}
								
							});
						}
					}
				}
			}
		}catch(Exception e){
			
		}
	}
}
