/*
 * Login screen that fills in the stored dealer number, mobile number and password, then runs an
 * init sequence before it allows login or password-reset requests. The sequence saves the app
 * version, loads or obtains a push registration id, and asks the server for its time. Every
 * request is queued on APIExecutor with LoginHandler as the callback. The single doingAPI field
 * records which request went out last, and the handler reads it to decide how to interpret each
 * result. A tap that arrives before the server time has been received is remembered in
 * doingAPI_AFTER_APP_INIT and replayed once that answer succeeds.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.ForgetPWDRequest;
import tw.com.velnolia.app.ccfapp.api.GetNowRequest;
import tw.com.velnolia.app.ccfapp.api.LoginRequest;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.NotiObj;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;
import tw.com.velnolia.app.ccfapp.pushnotification.Config;
import tw.com.velnolia.app.ccfapp.service.ServiceKit;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.DeviceInfo;
import tw.com.velnolia.app.utils.JSONUtility;

@SuppressLint("NewApi")
public class LoginActivity extends ActionBarActivity {
	//static
	static final String TAG = "evan";
	
	//ui component
	Logger log = new Logger(this.getClass());
	/**
	 * Receives the results of every queued request; it is created in initData, which onCreate runs
	 * before appInit queues the first request.
	 */
	LoginHandler mHandler;
	private Context context;
	private PopupWindow mPopupWindow;
    private ScrollView scrollView;
    private TextView tvTitle;
    private EditText etVENDNO,etMobile_No,etPWD;
    private Button btnLogin;
    private LinearLayout ltForgetPWD;
    
    /**
     * Set only by initPopuptWindow; nothing in this class reads them afterwards.
     */
    private int mScreenWidth, mScreenHeight;
    private int mPopupWindowWidth, mPopupWindowHeight;
    
    //data
    private ProgressDialog pDialog;

	//API
    private DOING_API doingAPI ;
    /**
     * Action waiting for init to finish; it stays null until a button is tapped before init, and
     * only the GETNOW success branch reads it.
     */
    private DOING_API_AFTER_APP_INIT doingAPI_AFTER_APP_INIT;
    // true once GETNOW has answered for this screen
    private boolean appInitDone;
    /**
     * Which request was queued most recently; LoginHandler switches on it when a result arrives,
     * so it must be assigned before each task is queued.
     */
    public enum DOING_API {
        LOGIN, GETNOW, FORGET_PWD
    };
    public enum DOING_API_AFTER_APP_INIT {
        LOGIN, FORGET_PWD, NONE
    };
    
    // Register GMC
    private static final String GCM_APP_VERSION = "gcm_appVersion";
    /**
     * Preference key for the push registration id; it is always saved together with
     * GCM_APP_VERSION so that a stale id can be detected.
     */
    public static final String GCM_REG_ID = "gcm_regId";
	GoogleCloudMessaging gcm;
	/**
	 * Filled from preferences or by background registration and sent with the login request; it
	 * can still be null or empty if registration has not finished.
	 */
	String regId;



	AsyncTask<Void, Void, String> shareRegidTask;
    
    /**
     * Order matters: the views must exist before initData fills them, and initData must create
     * mHandler before appInit queues GETNOW.
     */
    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        initData();
        setSystemServices();
        setLinstener();
        appInit();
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
        
        //move focus to the login button
        //so the first EditText doesn't get focused
        btnLogin.requestFocus();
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
		//disable option menu
		return false;
	}
	
	/**
	 * Never reached in practice, because onCreateOptionsMenu returns false and no menu is shown;
	 * the settings item would be consumed with no action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    private void findViews() {
    	//login field
    	etVENDNO = (EditText) this.findViewById(R.id.login_etVENDNO);
        etMobile_No= (EditText) this.findViewById(R.id.login_etMobile_No);
    	etPWD = (EditText) this.findViewById(R.id.login_etPWD);
        btnLogin = (Button) this.findViewById(R.id.login_btnLogin);
        ltForgetPWD = (LinearLayout) this.findViewById(R.id.login_ltForgetPWD);
        scrollView = (ScrollView) findViewById(R.id.login_scrollView);
        tvTitle = (TextView) findViewById(R.id.login_tvTitle);
    }
    
    /**
     * loadProfile runs before the getters so they return the stored profile; an empty value leaves
     * its field untouched, so the layout's own text or hint stays visible.
     */
    private void initData() {
    	this.mHandler = new LoginHandler(this);
    	
    	context = this;
    	//login field
        CCFApplication app =  (CCFApplication)getApplication();
        app.loadProfile();
        String strVENDNO = app.getDealerId();
        String strMobile_No = app.getPhoneNo();
        String strPWD = app.getPwd();
        if(!TextUtils.isEmpty(strVENDNO)){
        	etVENDNO.setText(strVENDNO);
        }
        if(!TextUtils.isEmpty(strMobile_No)){
        	etMobile_No.setText (strMobile_No);
        }
        if(!TextUtils.isEmpty(strPWD)){
        	etPWD.setText(strPWD);
        }
        
    }
    
    private void queryDataBase() {
    	
    }
    
    private void setSystemServices() {
        // Set up the connection to the web service helper
        ServiceCommunicationManager.getInstence(getApplicationContext());
    }

    /**
     * Both buttons gate on appInitDone; if init has not finished, they record the wanted action
     * and restart appInit instead of acting.
     */
    private void setLinstener() {
    	//登入者資訊
       etVENDNO.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The scroll is posted with a 300 ms delay rather than done at once, so it
                    // runs after the focus change has been handled; scrolling to tvTitle's bottom
                    // moves the title just out of view.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, tvTitle.getBottom());
                        }
                    }, 300);
                }
            }
        });
        ltForgetPWD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only when init is already done; the deferred
				// path runs forgetPWD straight from the GETNOW handler, without this dialog.
				if (checkIsAppInit()) {
					AlertUtility.showConfirm(context, 
							R.string.str_confirm_forgetpwd,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only a button index of 0, as reported by AlertUtility's
									// dialog, starts the reset; any other button just closes the
									// dialog.
									switch (which) {
									case 0:
										forgetPWD();
										break;

									default:
										break;
									}
									dialog.dismiss();
								}
					});
				} else {
					doingAPI_AFTER_APP_INIT = DOING_API_AFTER_APP_INIT.FORGET_PWD;
					appInit();
				}
			}
		});
        btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkIsAppInit()){
					login();
				}else{
					doingAPI_AFTER_APP_INIT = DOING_API_AFTER_APP_INIT.LOGIN;
					appInit();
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
    
    
	/**
	 * The first call builds the popup; a later call dismisses the existing window and returns
	 * without clearing mPopupWindow, so it is never rebuilt.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			return;
		} else {
			Log.d("test", "initPopup");
			initPopuptWindow();
		}
	}
    
	/**
	 * The width and height are read from a PopupWindow built from a content view only, before any
	 * size has been set on it.
	 */
	private void initPopuptWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_policy, null);
		mPopupWindow = new PopupWindow(popupWindow);
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		mPopupWindowWidth = mPopupWindow.getWidth();
		mPopupWindowHeight = mPopupWindow.getHeight();
	}
	
   /**
    * Each call runs all three steps again, including the registration progress dialog; only the
    * GETNOW answer sets appInitDone.
    */
   private void appInit() {
	   setAPPVER();
	   registerGCM();
	   GetServerTime();
   }

    /**
     * Autoboxes appInitDone, which is false until a successful GETNOW reply.
     */
    private Boolean checkIsAppInit() {
        return appInitDone;
    }

    /**
     * Checks dealer number, mobile number and password in that order; the first empty one shows an
     * alert and nothing is sent. Otherwise it sends the three fields with the device id, SDK
     * level, model and regId.
     */
    private void login() {
    	String strVENDNO = etVENDNO.getText().toString();
    	String strMobileNo = etMobile_No.getText().toString();
    	String strPWD = etPWD.getText().toString();
    	String strMAC = DeviceInfo.getANDROID_ID(context);
        String strOS_VERSION = String.valueOf(DeviceInfo.getSDK_INT());
        String strPHONE_DESC = DeviceInfo.getPHONE_MODEL();
        
    	if (strVENDNO.equals("")) {
    		AlertUtility.showAlert(context,
					AlertUtility.ALERT_TYPE.EMPTY_INPUT,
					R.string.str_hint_vendno);
		} else if(strMobileNo.equals("")) {
			AlertUtility.showAlert(context,
					AlertUtility.ALERT_TYPE.EMPTY_INPUT,
					R.string.str_hint_mobile_no);
		}else if(strPWD.equals("")) {
			AlertUtility.showAlert(context,
        			AlertUtility.ALERT_TYPE.EMPTY_INPUT, R.string.str_hint_pwd);
		}else { 	
            pDialog = ProgressUtils.startProgressDialog(context, 0, null);
		
			LoginRequest request = new LoginRequest(getApplication());
			request.setParams(strVENDNO,strMobileNo,strPWD,strMAC, strOS_VERSION,strPHONE_DESC,regId);
			doingAPI = DOING_API.LOGIN;

			APIExecutor.getInstance().putTask(
					new APIExecutor.APITask(mHandler, request, this) {
						@Override
						protected void postExecute() {
						}
					});
		}
	}
    
    /**
     * Queues the server-time request, which is the step whose success marks init as done.
     */
    private void GetServerTime(){
		GetNowRequest request = new GetNowRequest(getApplication());
		doingAPI = DOING_API.GETNOW;
		APIExecutor.getInstance().putTask(
				new APIExecutor.APITask(mHandler, request, this) {
					@Override
					protected void postExecute() {
					}
				});
	}
  	
	/**
	 * Requires dealer number and mobile number, checked in that order; any exception while
	 * building or queuing the request closes the progress dialog that was just opened.
	 */
	private void forgetPWD() {
		String strVENDNO = etVENDNO.getText().toString();
		String strMobileNo = etMobile_No.getText().toString();
    	
    	if (strVENDNO.equals("")) {
    		AlertUtility.showAlert(context,
					AlertUtility.ALERT_TYPE.EMPTY_INPUT,
					R.string.str_hint_vendno);
    	}else if(strMobileNo.equals("")){
    		AlertUtility.showAlert(context,
					AlertUtility.ALERT_TYPE.EMPTY_INPUT,
					R.string.str_hint_mobile_no);
    	}else {
    	
    		try {
    			//process progress indicator
    			pDialog = ProgressUtils.startProgressDialog(context, 0, null);
    			//service to be excuted
    			ForgetPWDRequest request = new ForgetPWDRequest(getApplication());
    	        doingAPI = DOING_API.FORGET_PWD;
    	      
    	        request.setMOBILE_NO(strMobileNo);
    	        request.setVENDNO(strVENDNO);
    	        
    			APIExecutor.getInstance().putTask(
    					new APIExecutor.APITask(mHandler, request, this) {
    						@Override
    						protected void postExecute() {
    						}
    					});
    		} catch (Exception e1) {
    			dismissProcessPrgress();
    		}
    	}
	}


    /**
     * Login Success
     */
    private void login_Successed(int Member_Id,String CUSTNAME,Boolean APPROVE_POLICY,Constants.MEMBER_TYPE memberType) {
        //get APPVER
        int appVer = 0;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            appVer = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // record login information
        CCFApplication app =  (CCFApplication)getApplication();
        app.setMemberId(String.valueOf(Member_Id));
        app.setUserName(CUSTNAME);
        app.setPhoneNo(etMobile_No.getText().toString());
        app.setDealerId(etVENDNO.getText().toString());
        app.setPwd(etPWD.getText().toString());
        app.setAppVer(appVer);
        app.setMEMBERTYPE(memberType);
        app.saveProfile();
        
        //Remark Session 
        ServiceKit.remarkSession(app);
        
        // An approved policy leads to HomeActivity, anything else to PolicyActivity; both branches
        // call finish so Back does not return to this screen.
        if (APPROVE_POLICY ) {
        	// go to HomeActivity
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            finish();
		} else {
			Intent intent = new Intent(context, PolicyActivity.class);
            startActivity(intent);
            finish();
		}
        
    }

    /**
     * If the package lookup fails, the version is stored as 0.
     */
    private void setAPPVER(){
    	//get APPVER
        int appVer = 0;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            appVer = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CCFApplication app =  (CCFApplication)getApplication();
        app.setAppVer(appVer);
        app.saveProfile();

    }
    
    /*****************************
     * Register for GCM
     * *************************/

	public String registerGCM() {
		pDialog = ProgressUtils.startProgressDialog(context,
				R.string.str_info_INIT_PROGRESS, null);
		
		gcm = GoogleCloudMessaging.getInstance(this);
		regId = getRegistrationId(context);

		if (TextUtils.isEmpty(regId)) {
			registerInBackground();
		} else {
			if (null != pDialog && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}

		return regId;
	}

	/**
	 * A stored id is reused only if it was saved under the current versionCode. For example, an id
	 * stored at version 5 while the app is now 6 returns "" and forces a new registration. A
	 * missing version defaults to Integer.MIN_VALUE, which a versionCode does not normally equal.
	 */
	private String getRegistrationId(Context context) {
		PrivatePreferenceManager prefMgr = PrivatePreferenceManager
				.getInstance();

		String registrationId = prefMgr.getPreference(GCM_REG_ID, "", context);
		if (TextUtils.isEmpty(registrationId)) {
			return "";
		}

		int registeredVersion = Integer.valueOf(prefMgr.getPreference(
				GCM_APP_VERSION, String.valueOf(Integer.MIN_VALUE), context));

		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Package lookup failure is turned into an unchecked RuntimeException, so callers do not
	 * handle it.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on a worker thread and writes regId from there. If register throws IOException, regId
	 * keeps its previous value, nothing is stored, and the error is only logged.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regId = gcm.register(Config.GOOGLE_PROJECT_ID);
					msg = "Devicse registered, registration ID=" + regId;

					storeRegistrationId(context, regId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					log.d("RegisterActivity", "Error: " + msg);
				}

				log.d("RegisterActivity", "AsyncTask completed: " + msg);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The id and its version are saved in one map so that getRegistrationId always sees a
		// matching pair.
		int appVersion = getAppVersion(context);
		PrivatePreferenceManager prefMgr = PrivatePreferenceManager
				.getInstance();

		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put(GCM_REG_ID, regId);
		datas.put(GCM_APP_VERSION, String.valueOf(appVersion));

		prefMgr.savePreference(datas, getApplicationContext());
	}

	
    /**
     * Can be called repeatedly or before any dialog exists, because of the null and isShowing
     * checks.
     */
    private void dismissProcessPrgress() {
        if (null != pDialog && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

	@SuppressLint("HandlerLeak")
	// Handler for the results of the login, server time and forgot-password APIs
	class LoginHandler extends APIExecutorHandler {

		public LoginHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void handleOtherWhat(Message msg) {
            
		}

		/**
		 * For login, the server's alert message is shown as a wrong-input alert; failures of other
		 * requests go to the base class handling.
		 */
		@Override
		protected void handleLogonFailure(Message msg) {
			Log.d("test", "loginfail");
			if (doingAPI == DOING_API.LOGIN) {
				APIResultInfo rstInfo = (APIResultInfo) msg.obj;
				try {
					String strMsg = rstInfo.getAlertMsg();
					AlertUtility.showAlert(LoginActivity.this,
							AlertUtility.ALERT_TYPE.WRONG_INPUT, strMsg);
				} catch (Exception e) {
					log.e("handleMessage",
							"process JSONObject:" + e.getMessage()
									+ e.toString(), e);
				}

			} else {
				super.handleLogonFailure(msg);
			}
		}

		/**
		 * Every branch ends in the finally block, which closes the progress dialog, even when
		 * parsing throws.
		 */
		@Override
		protected void handleWhatDone(Message msg) {
			try {
				Log.d("test", "handleWhatDone");
				switch (doingAPI) {
				case LOGIN:
					// arg1 carries the API status; only API_STATUS_SUCCESS is parsed, and other
					// statuses fall through to the alert-message check.
					int status = msg.arg1;
					APIResultInfo rstInfo = (APIResultInfo) msg.obj;
					
					Log.d("status", String.valueOf(status));
					switch (status) {
					case Constants.API_STATUS_SUCCESS:
						//get result 
						JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						Log.d("test", rs.toString());
						//Member_Id
						int intMemberId = Integer.valueOf(rs.getJSONObject("LOGIN").getString("MEMBER_ID"));
						//CUSTNAME
						String strCUSTNAME= rs.getJSONObject("LOGIN").getString("CUSTNAME");
						//APPROVE_POLICY
						Boolean blnAPPROVE_POLICY=false;
						
						Constants.MEMBER_TYPE memberType = Constants.MEMBER_TYPE.GENERAL;		
						
						// Only "1" (case-insensitive) counts as approved; any other value leaves
						// the flag false.
						if (rs.getJSONObject("LOGIN").getString("APPROVE_POLICY").equalsIgnoreCase("1")) {
							blnAPPROVE_POLICY = true;
						}
						
						// MEMBER_TYPE "1", "2" and "3" map to GENERAL, CCFUSER and HQ; any other
						// value keeps the default GENERAL.
						if ( rs.getJSONObject("LOGIN").getString("MEMBER_TYPE").equalsIgnoreCase("1")){
							memberType = Constants.MEMBER_TYPE.GENERAL;
						}else if (rs.getJSONObject("LOGIN").getString("MEMBER_TYPE").equalsIgnoreCase("2")) {
							memberType = Constants.MEMBER_TYPE.CCFUSER;
						} else if (rs.getJSONObject("LOGIN").getString("MEMBER_TYPE").equalsIgnoreCase("3")) {
							memberType = Constants.MEMBER_TYPE.HQ;
						} 
						
						login_Successed(intMemberId,strCUSTNAME,blnAPPROVE_POLICY,memberType);
						break;
					default:
						break;
					}
					// Shown for any status whenever the reply carries a message, including after a
					// successful login has started the next screen.
					if(!TextUtils.isEmpty (rstInfo.getAlertMsg ()))
						AlertUtility.showAlert(LoginActivity.this, AlertUtility.ALERT_TYPE.SYSTEM, rstInfo.getAlertMsg());
					break;
				case GETNOW:
					status = msg.arg1;
					rstInfo = (APIResultInfo) msg.obj;
					switch (status) {
					case Constants.API_STATUS_SUCCESS:
						//get result 
						JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						//Server Time
						long lngServerTime= rs.getLong("time");
						//Local Time
						long lngLocalTime = System.currentTimeMillis() / 1000;
						//diff. Time
						long diftime=lngServerTime-lngLocalTime;
						//Store diftime
						CCFApplication app =  (CCFApplication)getApplication();
						app.setAuthKey(diftime);
						app.saveProfile();	
						// This is the only place init is marked done; a failed or unparseable
						// reply leaves it false, so the next button tap runs appInit again.
						appInitDone = true;

						if(!TextUtils.isEmpty (rstInfo.getAlertMsg ()))
							AlertUtility.showAlert(LoginActivity.this, AlertUtility.ALERT_TYPE.SYSTEM, rstInfo.getAlertMsg());
						//check after app init action
						if (doingAPI_AFTER_APP_INIT == DOING_API_AFTER_APP_INIT.LOGIN) {
							login();
						} else if (doingAPI_AFTER_APP_INIT == DOING_API_AFTER_APP_INIT.FORGET_PWD) {
							forgetPWD();
						} 
						break;
					default:
						break;
					}
					break;
				case FORGET_PWD:
						// The reply's alert message is shown for any status; the result content is
						// not inspected.
						rstInfo = (APIResultInfo) msg.obj;
						AlertUtility.showAlert(LoginActivity.this,
								AlertUtility.ALERT_TYPE.SYSTEM, rstInfo.getAlertMsg());
						break;
				default:
					log.d("msg.what", "default");
					break;
				}
			} catch (Exception e) {
				log.e("handleMessage",
						"process JSONObject:" + e.getMessage() + e.toString(), e);
			} finally {
				dismissProcessPrgress();
			}

		}

		/**
		 * Also closes the progress dialog after processing, so it closes on every result path the
		 * base handler routes here.
		 */
		@Override
		protected void postProcess(Message msg) {
			dismissProcessPrgress();
		}
	}
	
	/**
	 * Builds a local notification from the values set at the top of this method. Which tab and
	 * extras the intent carries depends on how intNoti_Type compares with the NotiObj type
	 * constants.
	 */
	private void sendNotification() {
        String strMESSAGE = "123";
        String strContentTitle = "123" ;
        String strTicker ="123";

        int intNoti_Type = 1;
        String strNoti_Id = "A021502170001";
        
		Intent intent = new Intent(getApplicationContext(), TabActivity.class);
		Bundle bundle = new Bundle();
		
		bundle.putString(TabActivity.PUSH, "true");
		if (intNoti_Type == NotiObj.INT_NOTI_TYPE_CASE){
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.CASE_VIEW);
			bundle.putString(TabActivity.CASE_ID, strNoti_Id);
			intent.putExtras(bundle);
		} else if (intNoti_Type == NotiObj.INT_NOTI_TYPE_ADT) {
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.NOTIFY_VIEW);
			int ADT_ID = 0;
			try {
				// A non-numeric id leaves ADT_ID at 0.
				ADT_ID = Integer.valueOf(strNoti_Id);
			} catch (Exception e) {
			}
			bundle.putInt(NotifyViewFragment.STR_ADT_ID, ADT_ID);
			intent.putExtras(bundle);
		} else if (intNoti_Type == NotiObj.INT_NOTI_TYPE_CUST_SERVICE) {
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.CUST_SERVICE);
			intent.putExtras(bundle);
		}
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT cancels any existing pending intent with request code 0, so the new
		// extras take effect instead of the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// Vibration pattern: no delay, vibrate 500 ms, pause 250 ms, vibrate 500 ms.
		long[] vibraPattern = {0,500,250,500};
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.gcm_cloud)
				.setContentTitle(strContentTitle)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(strMESSAGE))
				.setContentText(strMESSAGE)
				.setSound(alarmSound)
				.setVibrate(vibraPattern)
				.setTicker(strTicker)
				.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		// Notification id 0 is reused, so each call replaces the previous notification instead of
		// adding another.
		mNotificationManager.notify(0, mBuilder.build());
		Log.d(TAG, "Notification sent successfully.");

		// Notify Tab to refresh the badge when receive a new notification
		sendNotification_Tab();

	}
	
	/**
	 * Sends a broadcast carrying only TabActivity.STR_ACTION and no extras; only receivers
	 * registered for that action react to it.
	 */
	private void sendNotification_Tab() {

		Intent intent = new Intent();
		intent.setAction(TabActivity.STR_ACTION);
		sendBroadcast(intent);

	}
    
}
