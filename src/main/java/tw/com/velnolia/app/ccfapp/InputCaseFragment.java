/*
 * Screen where a user enters a customer ID and, for CCFUSER and HQ member types, a dealer number
 * (VENDNO), then opens NewCaseFragment. A dealer lookup (getVENDNO) starts from the search button,
 * from reaching 8 typed characters, or on resume for HQ. One match fills the field and chains a
 * store lookup (getVNO); several open a choice dialog; none shows a toast. The store reply fills
 * the spinner, whose position 0 is a placeholder that blocks the Next button. Both replies go to
 * one handler, which reads doingAPI to tell them apart; autoSearch is cleared around programmatic
 * edits so the text watcher does not start another lookup.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.GetVENDNORequest;
import tw.com.velnolia.app.ccfapp.api.GetVNORequest;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.core.FileControl;
import tw.com.velnolia.app.ccfapp.data.VENDNOObj;
import tw.com.velnolia.app.ccfapp.data.VNOObj;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.CaseValidator;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.CommonUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public class InputCaseFragment extends AbstractContentFragment {
	
	/**
	 * Key under which replaceFragment caches the customer ID; restoreObject reads it back and
	 * onDestroy removes it.
	 */
	public static final String CACHE_KEY_EDIT_CUST_ID = "InputCaseFragment.editCustId";
	
	private EditText editCustId;
	private Button buttonToNext;
	private Button buttonSearchVNO;
	private TextView bottomText;
	private View bottomView;
	
	private EditText editVENDNO;
	private Spinner spnrVEN2;
	private TextView tvVENDNAME;
	/**
	 * One handler serves both requests and picks the parsing path from doingAPI, not from the
	 * message.
	 */
	GetVNOHandler mHandler;
	private LinearLayout layoutVENDNO_Search;
	
	/**
	 * Spinner labels; position 0 holds the placeholder text, so labels run in step with aryobjVNO.
	 */
	private ArrayList<String> aryVNO;
	/**
	 * Store objects parallel to aryVNO; index 0 is null, so a spinner position indexes this list
	 * directly and a null entry means nothing is chosen.
	 */
	private ArrayList<VNOObj> aryobjVNO;
	/**
	 * Dealer candidates from the last GET_VENDNO reply, in the same order as the choice dialog's
	 * rows.
	 */
	private ArrayList<VENDNOObj> aryobjVENDNO;
	/**
	 * Field text at the moment getVENDNO ran; it is sent as ORI_VNO and used to preselect a store,
	 * then reset to "" once the store list is built.
	 */
	private String strLastVENDNO;
	
	/**
	 * Gate for the text watcher; initData sets it false and only a completed dealer selection sets
	 * it true.
	 */
	private Boolean autoSearch = true;
	Toast toast;
	CCFApplication ccfApp;

	private ProgressDialog pDialog;
	
	/**
	 * Set just before each request is queued; the handler relies on it to decide how to read the
	 * reply.
	 */
	private DOING_API doingAPI;
	
	public static enum DOING_API{
		GET_VNO,GET_VENDNO
	}
	
	
	@Override 
	public View onCreateView( LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.inputcase_fragment, null); 
	}

	@Override
	public void onDestroy() {
		// Dropping the cached ID means a new instance of this screen starts with an empty customer
		// field.
		CommonUtils.removeCommonCache(CACHE_KEY_EDIT_CUST_ID);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Stops a long "no dealer" toast from staying on screen after leaving.
		cancelToast();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so an HQ user's prefilled dealer number is looked up again each
		// time the screen returns; it relies on ccfApp already set in initData.
		getData();
	}

	@Override
	protected int getActivityMainLayout() {
		return R.id.tabRoot;
	}

	@Override
	protected View getAgentView() {
		return buttonToNext;
	}

	@Override
	protected void findViews() {

		editCustId = (EditText) getView().findViewById(R.id.editCustId);
		buttonToNext = (Button) getView().findViewById(R.id.buttonToNext);
		bottomText = (TextView) getView().findViewById(R.id.bottomText);
		bottomView = getView().findViewById(R.id.bottomMainView);
		
		editVENDNO = (EditText) getView().findViewById(R.id.editVENDNO);
		spnrVEN2 = (Spinner) getView().findViewById(R.id.spnrVEN2);
		tvVENDNAME = (TextView) getView().findViewById(R.id.tvVENDNAME);
		
		buttonSearchVNO = (Button) getView().findViewById(R.id.buttonSearchVNO);
		
		layoutVENDNO_Search = (LinearLayout) getView().findViewById(R.id.inputcase_layoutVENDNO_Search);
	}

	@Override
	@SuppressLint("ResourceAsColor") protected void initData(Bundle savedInstanceState) {
		// Starts false so the watcher ignores edits until a dealer lookup has completed once.
		autoSearch=false;
		mHandler = new GetVNOHandler(getActivity());
		strLastVENDNO="";
		aryVNO = new ArrayList<String>();
		aryobjVNO = new ArrayList();
		aryobjVENDNO = new ArrayList();
		
		ccfApp = ((CCFApplication)getActivity().getApplication());
		ccfApp.loadProfile();

		// Only CCFUSER and HQ see the dealer field. HQ gets its own dealer ID and no search row.
		// Other types never fill the field, and checkTogo does not require it for them.
		if(ccfApp.getMEMBER_TYPE() == Constants.MEMBER_TYPE.CCFUSER || ccfApp.getMEMBER_TYPE() == Constants.MEMBER_TYPE.HQ){
			editVENDNO.setVisibility(View.VISIBLE);
			buttonSearchVNO.setVisibility(View.VISIBLE);
			if(ccfApp.getMEMBER_TYPE() != Constants.MEMBER_TYPE.CCFUSER)
			{
				editVENDNO.setText(ccfApp.getDealerId());
				layoutVENDNO_Search.setVisibility(View.GONE);
			}
		}
		else
		{
			editVENDNO.setVisibility(View.GONE);
			buttonSearchVNO.setVisibility(View.GONE);
		}
		
		// Name and store spinner stay hidden until a store lookup succeeds.
		tvVENDNAME.setVisibility(View.GONE);
		spnrVEN2.setVisibility(View.GONE);
		
		try{
			//檢查內部空間是否不足，不足則鎖拍照功能
			FileControl fileControl=new FileControl(getActivity());
			Boolean blnISMemonySizeEnough=fileControl.checkFileSizeEnough();
			if(blnISMemonySizeEnough==false){
				buttonToNext.setEnabled(false);				
				buttonToNext.setBackgroundColor(getResources().getColor(R.color.btn_disable_background));
				AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, R.string.str_warn_INTERNAL_MEMORY_SIZE_NOT_ENOUGH);
			}
		}catch(Exception e){}
	}

	@Override
	protected void queryData() {

	}

	@Override
	protected void setAdapter() {
		// Rebinds to aryVNO; the handler edits that list and then calls this again to show the new
		// rows.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
		        R.layout.spinner, aryVNO);
		spnrVEN2.setAdapter(spinnerArrayAdapter);
	}

	@Override
	protected void setLinstener() {
		
		buttonToNext.setOnClickListener(new Button.OnClickListener(){
	         @Override
	         public void onClick(View v) {
	        	 checkTogo(v);  
	         }});
		
		buttonSearchVNO.setOnClickListener(new Button.OnClickListener(){
	         @Override
	         public void onClick(View v) {
	        	 getVENDNO();
	         }});
		
        setKeyboardStateListener(new KeyboardStateListener() {

			@Override
			void onVisible() {
				bottomView.setVisibility(View.INVISIBLE);
				
			}
			@Override
			void onInvisible() {
				bottomView.setVisibility(View.VISIBLE);	
			}
		});
        
        editVENDNO.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View view, boolean hasFocus){
			}});

        editVENDNO.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only when the length becomes exactly 8: typing "12345678" starts a lookup
				// on the eighth character, a ninth does nothing, and clearing the field hides the
				// results.
				if(autoSearch){
					if(editVENDNO.getText().length()==8){
					 getVENDNO();
					}else if(editVENDNO.getText().length()==0){//清空
						 tvVENDNAME.setVisibility(View.GONE);
						 spnrVEN2.setVisibility(View.GONE);
					}
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
	   });
	}

	@Override
	protected void renderUI() {
		
	}

	@Override
	protected void saveData() {

	}

	@Override
	protected void releaseObject() {
		
	}

	@Override
	protected void restoreObject() {
		// Any non-empty cached ID refills the field; otherwise it is cleared.
		Object obj = CommonUtils.getCommonCache(CACHE_KEY_EDIT_CUST_ID);
		if (obj != null && !TextUtils.isEmpty(obj.toString())) {
			editCustId.setText(obj.toString());
		} else {
			editCustId.setText("");
		}
	}
	
	// 設定對話框
	private void showDialogButtonClick() {
		// 建立對話框
		AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
		myDialog.setTitle("請選擇公司統編");
		// Rows read "VENDNO VENDNAME" in aryobjVENDNO order, so the clicked index maps straight to
		// an object.
		ArrayList<String> aryVENDNO = new ArrayList<String>();
		for(VENDNOObj vnoObj : aryobjVENDNO)
		{
			String strVENDNO = vnoObj.strVENDNO;
			String strVENDNAME = vnoObj.strVENDNAME;
			aryVENDNO.add(strVENDNO+" "+strVENDNAME);
		}
		CharSequence[] strArySpinner = aryVENDNO.toArray(new CharSequence[aryVENDNO.size()]);
		// -1 leaves no row checked at first.
		int selected = -1;//預設
		
		myDialog.setSingleChoiceItems(strArySpinner, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//onClick 的回傳索引值: which
				VENDNOObj vnoObj = aryobjVENDNO.get(which);
				// Without clearing autoSearch, writing an 8-character dealer number would start a
				// second dealer lookup; the store lookup runs instead.
				autoSearch=false;
				editVENDNO.setText(vnoObj.strVENDNO);
				autoSearch=true;
				dialog.dismiss();
				getVNO();
			}

		});
		AlertDialog alert = myDialog.create();
		alert.show();
	}

	private void getData(){
	// Only HQ users start a lookup without user action.
	if(ccfApp.getMEMBER_TYPE() == Constants.MEMBER_TYPE.HQ){
			getVENDNO();
		}
	}
	
	private void getVNO() {
		// Each call replaces pDialog, so dismissProcessPrgress closes only the most recently
		// opened progress dialog.
		doingAPI = DOING_API.GET_VNO;
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0,null);
		GetVNORequest request = new GetVNORequest(getActivity().getApplication());
		request.setVENDNO(editVENDNO.getText().toString());
		// Passes the originally typed value along with the chosen dealer number.
		request.setORI_VNO(strLastVENDNO);
		APIExecutor.getInstance().putTask(new APIExecutor.APITask(mHandler, request, getActivity()) {
			@Override
			protected void postExecute() {
			}
		});
	}
	private void getVENDNO() {
		// Saved before any selection rewrites the field. Example: the user types store number X,
		// the reply gives dealer D and the field becomes D; X is then used to preselect that
		// store's row.
		strLastVENDNO = editVENDNO.getText().toString();
		doingAPI = DOING_API.GET_VENDNO;
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0,null);
		GetVENDNORequest request = new GetVENDNORequest(getActivity().getApplication());
		request.setVENDNO(editVENDNO.getText().toString());
		APIExecutor.getInstance().putTask(new APIExecutor.APITask(mHandler, request, getActivity()) {
			@Override
			protected void postExecute() {
			}
		});
	}

	/**
	 * Reads and writes the outer fragment's lists and views; all reply handling for both lookups
	 * goes through here.
	 */
	@SuppressLint("HandlerLeak") class GetVNOHandler extends APIExecutorHandler{
		
		public GetVNOHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void handleWhatDone(Message msg)
		{
			try {
				switch (doingAPI) {
	
				case GET_VNO:
					// 查詢成功
					int status = msg.arg1;
					APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
					switch(status)
					{
					case Constants.API_STATUS_SUCCESS:
					{
						JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						// 0 is the placeholder row, which means no preselection.
						int intSelectedIndex = 0;
						
						// 清空
						aryVNO.clear();
						aryobjVNO.clear();
						tvVENDNAME.setText("");
						tvVENDNAME.setVisibility(View.GONE);
						spnrVEN2.setVisibility(View.GONE);
						
						// A null VENDNAME means the dealer was not found, so the toast is shown
						// and the spinner stays hidden.
						if(!rs.isNull("VENDNAME")){
							String strVENDNAME = rs.getString("VENDNAME");
							tvVENDNAME.setText(strVENDNAME);
							
							List<VNOObj> list = VNOObj.convert(rs.getJSONArray("VNO_LIST"));
							
							aryVNO.clear();
							aryobjVNO.clear();
							// The null at index 0 keeps this list aligned with the placeholder
							// label added below.
							aryobjVNO.add(null);
							aryobjVNO.addAll(list);
							
							aryVNO.add("請選擇門市");
							int count = 0;
							for(VNOObj vnoObj : list)
							{
								String strVNO = vnoObj.strVNO;
								String strVNO2 = vnoObj.strVNO2;
								String strVNAME = vnoObj.strVNAME;
								// A row with empty VNO2 shows the dealer number in place of its
								// own VNO.
								if(strVNO2.equalsIgnoreCase(""))
									strVNO = editVENDNO.getText().toString();
								
								aryVNO.add(strVNO+" "+strVNAME);
								// A row matches when its number equals the typed value and differs
								// from the current dealer field; count+1 skips the placeholder.
								// Example: rows A, B, typed B, field D gives index 2.
								if((strLastVENDNO.equalsIgnoreCase(strVNO) && !strVNO.equalsIgnoreCase(editVENDNO.getText().toString()))
										)
									intSelectedIndex = count+1;
								
								count++;
							}
							tvVENDNAME.setVisibility(View.VISIBLE);
							spnrVEN2.setVisibility(View.VISIBLE);
							//強迫關閉鍵盤
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(tvVENDNAME.getWindowToken(), 0);
						}else{
							toast=Toast.makeText(getActivity(), R.string.str_case_no_vendno, Toast.LENGTH_LONG);
							toast.show();
							tvVENDNAME.setVisibility(View.GONE);
							spnrVEN2.setVisibility(View.GONE);
						};
						dismissProcessPrgress();
						setAdapter();
						// A typed match is applied first; a single-store list (size 2 with the
						// null) then always selects row 1.
						if(intSelectedIndex!=0)
							spnrVEN2.setSelection(intSelectedIndex);
						
						if(aryobjVNO.size() == 2)
							spnrVEN2.setSelection(1);
							
						// Reset so a later lookup does not preselect from an old typed value.
						strLastVENDNO = "";
						break;
					}

					}
					
					// Shown for every status in this branch, not only success.
					if(!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
						AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM,rstInfo.getAlertMsg());
					}
					break;
				case GET_VENDNO:
					// 查詢成功
					status = msg.arg1;
					rstInfo = ((APIResultInfo) msg.obj);
					
					switch(status)
					{
					case Constants.API_STATUS_SUCCESS:
					{
						JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
						aryobjVENDNO.clear();
						List<VENDNOObj> list = VENDNOObj.convert(rs.getJSONArray("VENDNO_LIST"));
						aryobjVENDNO.addAll(list);
						// Several matches open the dialog, exactly one fills the field directly,
						// and none shows the toast.
						if(list.size() > 1)//多筆顯示選單
						{
							showDialogButtonClick();
						}else if(list.size() == 1){//一筆直接顯示門市
							autoSearch=false;
							editVENDNO.setText(list.get(0).strVENDNO);
							autoSearch=true;
							dismissProcessPrgress();
							//強迫關閉鍵盤
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(tvVENDNAME.getWindowToken(), 0);
							// Posted, so the store lookup's progress dialog opens after this reply's
							// own dialog is closed.
							post(new Runnable() {
								@Override
								public void run() {
									getVNO();
								}
							});
						}else{
							toast=Toast.makeText(getActivity(), R.string.str_case_no_vendno, Toast.LENGTH_LONG);
							toast.show();
						}
						
						// In this branch the server alert is shown only on success.
						if(!TextUtils.isEmpty(rstInfo.getAlertMsg()))
							AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM,rstInfo.getAlertMsg());
						break;
					}
					}
					break;
	
				default:
					log.d("msg.what", "default");
					break;
				}//end switch
				
			} catch (Exception e) {
				log.e("handleMessage", "process JSONObject:"+ e.getMessage() + e.toString(), e);
				
				// Cleared so a failed parse does not leave stale labels out of step with the
				// objects; the emptied store list is hidden, so Next does not read it.
				aryVNO.clear();
				aryobjVNO.clear();
				spnrVEN2.setVisibility(View.GONE);
				
			}finally{
				// Runs on every path; closing twice does no harm because dismissProcessPrgress
				// checks isShowing.
				dismissProcessPrgress();
			}
		}

		@Override
		protected void handleOtherWhat(Message msg)
		{
			
		}

		@Override
		protected void postProcess(Message msg)
		{
			int what = msg.what;
			
			// Closes the progress dialog and shows any server alert; a message whose obj is not an
			// APIResultInfo is ignored.
			dismissProcessPrgress();
			
			try
			{
				APIResultInfo rstInfo = ((APIResultInfo) msg.obj);
				if(!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM,rstInfo.getAlertMsg());
				}
			}
			catch(Exception throwable){}
		}
		
	};
	
	private void dismissProcessPrgress()
	{
		// The guard makes repeated calls harmless when nothing is showing.
		if (pDialog != null && pDialog.isShowing())
		   pDialog.dismiss();
	}
	
	private void cancelToast()
	{
		// Cancels only a toast whose view is still displayed.
		if ( toast != null && toast.getView().isShown() )
			toast.cancel();
	}

	@SuppressLint("DefaultLocale") private boolean checkTogo(View view) {
		boolean ok = false;
		// Both values are upper-cased; a valid customer ID is written back upper-cased.
		String custId = editCustId.getText().toString().toUpperCase();
		String VENDNO = editVENDNO.getText().toString().toUpperCase();
		CCFApplication app = (CCFApplication)getActivity().getApplication();
		app.loadProfile();
		if (CaseValidator.isValidateCustId(custId)) {
			editCustId.setText(custId);
			
			// When the store spinner is visible, the placeholder (a null object) blocks going on.
			if(spnrVEN2.getVisibility() == View.VISIBLE)
			{
				int index = spnrVEN2.getSelectedItemPosition();
				if(aryobjVNO.get(index) == null)
				{
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.WRONG_INPUT, R.string.str_warn_SELECTED_VNO);
					return false;
				}
			}
			
			// CCFUSER and HQ must have a non-empty dealer number; other types go on with only the
			// customer ID.
			if(app.getMEMBER_TYPE() == Constants.MEMBER_TYPE.CCFUSER || app.getMEMBER_TYPE() == Constants.MEMBER_TYPE.HQ){
				if(!VENDNO.equalsIgnoreCase("")){
					replaceToNewCase();
					ok = true;
				}
				else
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.WRONG_INPUT, R.string.str_warn_WRONG_VENDNO);
			}else{
				replaceToNewCase();
				ok = true;
			}
		} else {
			AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.WRONG_INPUT, R.string.str_warn_WRONG_CUST_ID);
		}
		return ok;
	}

	private void replaceToNewCase() {
		String str_VNO = "";
		String str_VNO2 = "";
			// With the spinner hidden, VNO and VNO2 are passed as empty strings.
			if(spnrVEN2.getVisibility() == View.VISIBLE)
			{
				int index = spnrVEN2.getSelectedItemPosition();
				if(aryobjVNO.get(index) != null)
				{
					str_VNO = aryobjVNO.get(index).strVNO;
					str_VNO2 = aryobjVNO.get(index).strVNO2;
				}
				else
				{
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.WRONG_INPUT, R.string.str_warn_SELECTED_VNO);
				}
			}
		Bundle b = new Bundle();
		b.putString(NewCaseFragment.ARGS_CUST_ID, editCustId.getText().toString());
		b.putString(NewCaseFragment.ARGS_VENDNO, editVENDNO.getText().toString());
		b.putString(NewCaseFragment.ARGS_VNO, str_VNO);
		b.putString(NewCaseFragment.ARGS_VNO2, str_VNO2);
		// IMAGE_ACT_IMG_PICKER here; prepareMenu passes IMAGE_ACT_CAPTURE for the capture item and
		// IMAGE_ACT_PICK otherwise.
		b.putInt(NewCaseFragment.ARGS_IMAGE_ACT, NewCaseFragment.IMAGE_ACT_IMG_PICKER);
		replaceFragment(b);
	}

	private void prepareMenu(View view) {
		// Popup whose choice opens NewCaseFragment with the customer ID and either the capture or
		// the pick action, without dealer or store values.
		PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.func_pickup_images, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Bundle b = new Bundle();
				b.putString(NewCaseFragment.ARGS_CUST_ID, editCustId.getText().toString());
				switch (item.getItemId()) {
				case R.id.menu_item_capture_image:
					b.putInt(NewCaseFragment.ARGS_IMAGE_ACT, NewCaseFragment.IMAGE_ACT_CAPTURE);
					break;
				default:
					b.putInt(NewCaseFragment.ARGS_IMAGE_ACT, NewCaseFragment.IMAGE_ACT_PICK);
				}
				replaceFragment(b);
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * Opens NewCaseFragment, then caches the customer ID only when it is non-empty, so an empty
	 * field does not replace an earlier cached value.
	 */
	private void replaceFragment(Bundle b) {
		NewCaseFragment fragment = new NewCaseFragment();
		fragment.setArguments(b);
		replaceFragment(fragment, true);
		String custId = editCustId.getText().toString();
		if (!TextUtils.isEmpty(custId)) {
			CommonUtils.putCommonCache(CACHE_KEY_EDIT_CUST_ID, custId);
		}
	}
}
