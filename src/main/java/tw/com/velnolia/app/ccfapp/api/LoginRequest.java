/*
 * Builds the login call. setParams stores all seven user and device values in one step and hands
 * the password to the agent. getParams then appends those values plus a fixed APP_TYPE to the base
 * class parameters.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.app.Application;

import com.loopj.android.http.RequestParams;

import tw.com.velnolia.app.ccfapp.utils.Logger;

public class LoginRequest extends APIRequest {
	
	/**
	 * APP登入時 使用
	 */
	public final static String RS_KEY_LOGIN = "LOGIN";
	
	
	/**
	 * APP登入時 使用
	 * 戶號
	 */
	public final static String REQ_INPUT_VENDNO = "VENDNO";
	
	
	/**
	 * APP登入時 使用
	 * 手機號碼
	 */
	public final static String REQ_INPUT_MOBILE_NO = "MOBILE_NO";
	

	/**
	 * APP登入時 使用
	 * 密碼
	 */
	public final static String REQ_INPUT_PWD = "PWD";
	
	
	/**
	 * APP登入時 使用
	 */
	public final static String REQ_INPUT_MAC = "MAC";
		
	

	/**
	 * APP登入時 使用
	 * ANDROID VERSION
	 */
	public final static String REQ_INPUT_OS_VERSION = "OS_VERSION";
		

	/**
	 * APP登入時 使用
	 * PHONE 型號
	 */
	public final static String REQ_INPUT_PHONE_DESC = "PHONE_DESC";
		
	
	/**
	 * APP登入時 使用
	 * PUSH_KEY
	 */
	public final static String REQ_INPUT_PUSH_KEY = "PUSH_KEY";
		
	
	/**
	 * APP登入時 使用
	 * 1 ==> android
	 */
	public final static String REQ_INPUT_APP_TYPE = "APP_TYPE";
	/**
	 * Sent as the string "1" through String.valueOf in getParams; callers cannot change it.
	 */
	private final static int INT_REQ_INPUT_APP_TYPE = 1;
	

	private String strVENDNO;
	private String strMOBILE_NO;
	private String strPWD ;
	private String strMAC;
	private String strOS_VERSION;
	private String strPHONE_DESC;
	private String strPUSH_KEY;

    Logger log = new Logger(getClass());

	public LoginRequest(Application context) {
		super(context);
		
		apiType = RS_KEY_LOGIN;
	}


	@Override
	public RequestParams getParams() {
		// Every field is added even if setParams was never called, in which case each of the seven
		// values is null.
		RequestParams params =  super.getParams();
		params.add(REQ_INPUT_VENDNO, strVENDNO);
		params.add(REQ_INPUT_MOBILE_NO, strMOBILE_NO);
		params.add(REQ_INPUT_PWD, strPWD);
		params.add(REQ_INPUT_MAC, strMAC);
		params.add(REQ_INPUT_OS_VERSION, strOS_VERSION);
		params.add(REQ_INPUT_PHONE_DESC, strPHONE_DESC);
		params.add(REQ_INPUT_PUSH_KEY, strPUSH_KEY);
		params.add(REQ_INPUT_APP_TYPE, String.valueOf(INT_REQ_INPUT_APP_TYPE));
		return params;
	}
	
	
	/**
	 * Must run before getParams, because it is the only place the seven fields are assigned.
	 */
	public void setParams(String vENDNO, String mOBILE_NO, String pWD,
			String mAC, String oS_VERSION, String pHONE_DESC, String pUSH_KEY) {
		
		this.strVENDNO = vENDNO;
		this.strMOBILE_NO = mOBILE_NO;
		this.strPWD = pWD;
		this.strMAC = mAC;
		this.strOS_VERSION = oS_VERSION;
		this.strPHONE_DESC = pHONE_DESC;
		this.strPUSH_KEY = pUSH_KEY;
		
		// The password reaches the agent when the fields are set, not when the request is sent, so
		// calling setParams again also replaces the agent's password.
		super.getAgent().setPwd(strPWD); // 須更新 agent 的 password 
		
	}
	
}
