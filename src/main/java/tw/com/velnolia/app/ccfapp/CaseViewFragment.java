/*
 * Shows one case fetched by ID. On activity creation it binds the views, reads the case ID from
 * the arguments and queues a case request on the shared API executor. CaseViewHandler receives the
 * reply, parses the case, its record messages and its file paths into fields, and binds them into
 * text views, a record list and an image grid. A message panel swaps places with the send bar;
 * submitting a non-empty message queues a record request, and on success the handler closes the
 * panel and reloads the case. doingAPI tells the handler which request a reply belongs to, so it
 * is set before each task is queued.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.CaseRequest;
import tw.com.velnolia.app.ccfapp.api.SendCaseRecordRequest;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CaseFileObj;
import tw.com.velnolia.app.ccfapp.data.CaseObj;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.CaseRecordObj;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.imagepicker.utils.ImageInternalFetcher;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.LoginUtility;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.JSONUtility;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public	class CaseViewFragment extends Fragment {
		
	private TextView 					tvAPP_NO, tvCUSTIDNO, tvCASE_STATUS,tvVENDNO,tvVNO;
	private ListView 					listCASE_RECORD;
	private CaseRecordListAdapter 		adpCaseRecordAdapter;	
	// Replaced with a fresh list on each successful case reply, then handed to a new adapter
	// through setAdapter.
	private ArrayList<CaseRecordObj>	aryCaseRecord;
	private EditText					etRECORD_CNT;
	private Button						btnBack,btnSend,btnSendMessage,btnDoSeneMessage;	
	private	LinearLayout				layoutVENDNO,layoutVNO,layoutSeneMessage,layout,layoutSend;
	private	View						hrVENDNO,hrVNO;
	private ProgressDialog 		pDialog;	
	// Stays null until the first successful case reply is parsed; btnSend and the popup menu check
	// it before reading the masked customer ID.
	private CaseObj oCaseObj;
	// Holds only the kind of the request queued last; handleWhatDone switches on it to decide how
	// to read msg.obj.
	private	DOING_API doingAPI;
	Logger log = new Logger(getClass());
	public enum DOING_API {
		CASE, SEND_RECORD
	}
	// Argument key; initData reads the case ID under it from getArguments().
	public final static	String STR_CASE_ID = "CASE_ID";
	private	String strCASE_ID;
	private GridView gridImages;
	private ArrayList<CasePhoto>  listSelectedImage;
	// Created once in initData, then cleared and refilled on each case reply. The same instance is
	// given to SelectedImageAdapter and passed to the image viewer.
	private ArrayList<Uri>  aryImageUrl;
	private BaseAdapter adapterSelectedImage;	
	private HashMap<String, UploadImageHolder> cacheFrontHolder;
	CaseViewHandler mHandler;
	
	// Default of 3 is overwritten in initData by the int_newcase_image_columns resource; it is the
	// divisor for the grid cell width.
	private int imgGridCN = 3;
	// A width of 0 means the cell size is not measured yet; SelectedImageAdapter.getView computes
	// it on demand.
	private int ImgEachWidth = 0, ImgEachHeight = 0;
	// Used by SelectedImageAdapter to load each file URI into its grid cell.
	public	ImageInternalFetcher	mImageFetcher;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.caseview_fragment, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    } 

	
	// By this point onCreateView has returned, so getView() is non-null. findViews must run first
	// because initData and setLinstener both dereference the view fields it fills.
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);			
		// Setup runs on every creation of the view, restored or not.
		findViews();		
		initData();	
		setLinstener();
	}
	
	@Override
	public void onResume() {
		// Redirects when not logged in, then hides the keyboard using tvAPP_NO's window token;
		// that field was bound earlier in onActivityCreated.
		LoginUtility.checkNotLoginRedirect(getActivity());
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tvAPP_NO.getWindowToken(), 0);		
		super.onResume();
	}
		
	private void findViews() {
    	tvAPP_NO 			= (TextView) getView().findViewById(R.id.caseview_tvAPP_NO);
    	tvCUSTIDNO 			= (TextView) getView().findViewById(R.id.caseview_tvCUSTIDNO);
    	tvCASE_STATUS 		= (TextView) getView().findViewById(R.id.caseview_tvCASE_STATUS);
    	listCASE_RECORD 	= (ListView) getView().findViewById(R.id.caseview_listCASE_RECORD);
    	tvVENDNO 	  	= (TextView) getView().findViewById(R.id.caseview_tvVENDNO);
    	tvVNO 	= (TextView) getView().findViewById(R.id.caseview_tvVNO);
    	layoutVENDNO	= (LinearLayout) getView().findViewById(R.id.caseview_layoutVENDNO);
    	layoutVNO		 = (LinearLayout) getView().findViewById(R.id.caseview_layoutVNO);
    	hrVENDNO	= getView().findViewById(R.id.caseview_hrVENDNO);
    	hrVNO		 = getView().findViewById(R.id.caseview_hrVNO);
    	etRECORD_CNT    	= (EditText) getView().findViewById(R.id.caseview_etRECORD_CNT);
    	
    	btnBack 		  	= (Button) getView().findViewById(R.id.caseview_btnBack);
    	btnSend	    = (Button) getView().findViewById(R.id.caseview_btnSend);
    	btnSendMessage = (Button) getView().findViewById(R.id.caseview_btnSendMessage);
    	btnDoSeneMessage	    = (Button) getView().findViewById(R.id.caseview_btnDoSeneMessage);
    	gridImages	= (GridView) getView().findViewById(R.id.gridImages);
    	layoutSeneMessage		 = (LinearLayout) getView().findViewById(R.id.caseview_layoutSeneMessage);
    	layout		 = (LinearLayout) getView().findViewById(R.id.caseview_layout);
    	layoutSend		 = (LinearLayout) getView().findViewById(R.id.caseview_layoutSend);
	}
	
	private void initData() {
		// Requires arguments carrying CASE_ID; with no arguments bundle this throws, and a missing
		// key leaves the ID null for the request.
		strCASE_ID = getArguments().getString(STR_CASE_ID);
		layoutVENDNO.setVisibility(View.GONE);
		layoutVNO.setVisibility(View.GONE);
		hrVENDNO.setVisibility(View.GONE);
		hrVNO.setVisibility(View.GONE);
		
		// Starts with the send bar shown, the message panel hidden and the editor cleared.
		SwitchSendMessage(false);
		// The handler must exist before getData, which passes mHandler to the queued task.
		mHandler = new CaseViewHandler(getActivity());
		listSelectedImage	= new  ArrayList<CasePhoto>();
		aryImageUrl = new  ArrayList<Uri>();

		getView().setFocusableInTouchMode(true);
		mImageFetcher = new ImageInternalFetcher(getActivity(), 400);
		
		imgGridCN = (int) getActivity().getResources().getInteger(R.integer.int_newcase_image_columns);	

		// Runs last so the lists exist before a reply can clear or fill them.
		getData();
	}
	
	// Builds a new adapter on every call over the given list rather than updating the existing
	// one.
	private	void	setAdapter( ArrayList<CaseRecordObj>	arrayList	){
        adpCaseRecordAdapter = new CaseRecordListAdapter(getActivity(), arrayList);
        listCASE_RECORD.setAdapter(adpCaseRecordAdapter);
        adpCaseRecordAdapter.notifyDataSetChanged();
	}
	
	private void setLinstener() {
		// Any touch-down on the outer layout closes an open message panel, which also clears the
		// typed text. Returning false lets the touch reach the child views.
		layout.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                	if(layoutSeneMessage.getVisibility() == View.VISIBLE) {
	                		SwitchSendMessage(false);
	                	}
	                		
	                    break;
	                default:
	                    break;
	                }
	                return false;
	            }
	        });
		
		btnBack.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  BackFragment();
	          }
		});
	    btnSend.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
        	 // Needs oCaseObj, which is set only once a case reply has been parsed; until then the
        	 // button does nothing.
        	 if (oCaseObj == null) {
        		 return;
        	 }
        	 Bundle args = new Bundle();
      		 args.putString("caseID", strCASE_ID);
      		 args.putString("custID", oCaseObj.strCUSTIDNO_MASK);
      		 // imageAction 3 here; prepareMenu sends 1 or 2 for the same target fragment.
      		 args.putInt("imageAction", 3);
      		 replaceFragmentToNewCase(args);  
        	 
         }
       });	    
	    btnSendMessage.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {SwitchSendMessage(true);
		    	InputMethodManager imm  = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(etRECORD_CNT, InputMethodManager.SHOW_IMPLICIT);
	         }
	    });
	    btnDoSeneMessage.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 // Only an exactly empty string is rejected; a message of spaces is still sent.
	        	 if(etRECORD_CNT.getText().toString().equals("")) {
	        		 AlertUtility.showAlert(getActivity() ,  AlertUtility.ALERT_TYPE.EMPTY_INPUT,R.string.str_warn_EMPTY_MESSAGE);	        		 
	        	 }else {
	        		 sendCaseRecord(etRECORD_CNT.getText().toString());
	        	 }
	        	 
	         }
	    });
	    
	    
        // Hides the keyboard whenever the editor loses focus, for example after the panel closes.
        etRECORD_CNT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	if(!hasFocus) {
            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
  				      Context.INPUT_METHOD_SERVICE);
  				imm.hideSoftInputFromWindow(etRECORD_CNT.getWindowToken(), 0);
            	}
            }
		  });
	}	

	
	// true shows the message panel, hides the send bar and focuses the editor; false clears the
	// editor and restores the send bar. The Boolean is unboxed, so a null argument throws.
	private void	SwitchSendMessage(Boolean IS_OPEN_SEND_MESSAGE) {
		if(IS_OPEN_SEND_MESSAGE) {
			layoutSeneMessage.setVisibility(View.VISIBLE);
			layoutSend.setVisibility(View.GONE);
			etRECORD_CNT.setFocusableInTouchMode(true);
			etRECORD_CNT.setFocusable(true);
			etRECORD_CNT.requestFocus();
		}else {
			etRECORD_CNT.setText("");
			layoutSeneMessage.setVisibility(View.GONE);			
			layoutSend.setVisibility(View.VISIBLE);
		}		
	}

		
	private	void	getData() {
		// The dialog stays up until the handler dismisses it; the catch below dismisses it only
		// when building or queuing the request throws.
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);			
		try {	
				// Set before putTask so the handler reads the reply as a case response.
				doingAPI = DOING_API.CASE;
				CaseRequest oRequest = new CaseRequest(getActivity().getApplication());
				oRequest.setCASE_ID(strCASE_ID);
				APIExecutor.getInstance().putTask(new APIExecutor.APITask(mHandler, oRequest, getActivity()){
	 				@Override
	 				protected void postExecute() {
	 				}
	 			});	
		}catch (Exception e) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				}				
		}
	}	
	
	private	void	sendCaseRecord( String RECORD_CNT ) {
		pDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);					
		try {	
				// Set before queuing so the handler takes the SEND_RECORD branch for this reply.
				doingAPI = DOING_API.SEND_RECORD;
				SendCaseRecordRequest oRequest = new SendCaseRecordRequest(getActivity().getApplication());
				oRequest.setCASE_ID(strCASE_ID);
				oRequest.setRECORD_CNT(RECORD_CNT);		
				APIExecutor.getInstance().putTask(new APIExecutor.APITask(mHandler, oRequest, getActivity()){
	 				@Override
	 				protected void postExecute() {
	 				}
				});	
		}catch (Exception e) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				}
		}
	}
	
	// Copies the parsed case into the views; does nothing while oCaseObj is null.
	private	void	BindJsonResult() {
		if( oCaseObj != null ) {
			
			tvAPP_NO.setText(oCaseObj.strAPP_NO);
			tvCUSTIDNO.setText(oCaseObj.strCUSTIDNO_MASK + " " +oCaseObj.strCUSTNAME );
			tvCASE_STATUS.setText(oCaseObj.strCASE_STATUS);	
			
	        // Both optional rows are hidden again first, so a reload that drops a value does not
	        // leave the old row showing.
	        layoutVENDNO.setVisibility(View.GONE);
	        layoutVNO.setVisibility(View.GONE);		
			// A vendor number of null or "" keeps the row hidden; "A12", for example, shows the
			// row, its separator and the text.
			if (!(oCaseObj.strVENDNO == null || oCaseObj.strVENDNO.isEmpty())) {
				layoutVENDNO.setVisibility(View.VISIBLE);
				hrVENDNO.setVisibility(View.VISIBLE);
				tvVENDNO.setText(oCaseObj.strVENDNO);
			}

			if (!(oCaseObj.strVNO == null || oCaseObj.strVNO.isEmpty())) {
				layoutVNO.setVisibility(View.VISIBLE);
				hrVNO.setVisibility(View.VISIBLE);
				tvVNO.setText(oCaseObj.strVNO);
			}	
			
			setAdapter(aryCaseRecord);
			
			// The adapter reads aryImageUrl directly, so it lists exactly the files parsed from
			// this reply.
			adapterSelectedImage = new SelectedImageAdapter(getActivity(), aryImageUrl);		
			// The grid is hidden when the reply carries no files.
			if( aryImageUrl.size() == 0 )
				gridImages.setVisibility(View.GONE);

			gridImages.setAdapter(adapterSelectedImage);
			}

	}
	
	private	void BackFragment() {
		
		// When the parent container has nothing to pop, the case list is shown in place of this
		// fragment.
		boolean blnPop = ((BaseContainerFragment)getParentFragment()).popFragment();
    	if (!blnPop)	{
    		Fragment fragment	= new CaseListFragment();
    		replaceFragment(fragment);
    	}
    }
	
    private void replaceFragment( Fragment fragment ) {			
    	((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, false);
    }	
    
    // Opens the new-case screen with the given arguments, passing true to the container where
    // BackFragment passes false.
    private void replaceFragmentToNewCase(Bundle args) {			
		 Fragment	fragment	= new NewCaseFragment();
		 fragment.setArguments(args);
	      ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);		
			
    }			
	
	private void dismissProcessPrgress() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}			
	}
	
    private void prepareMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater()
                .inflate(R.menu.func_pickup_images, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
        		 // With no case loaded the click is still consumed, but nothing opens.
        		 if (oCaseObj == null) {
        			 return true;
        		 }
        		 Bundle args = new Bundle();
         		 args.putString("caseID", strCASE_ID);
         		 args.putString("custID", oCaseObj.strCUSTIDNO_MASK);

                // The capture item maps to imageAction 2; every other item falls to default and
                // maps to 1.
                switch (item.getItemId()) {
                default:
            		 args.putInt("imageAction", 1);
                    break;
                case R.id.menu_item_capture_image:
            		 args.putInt("imageAction", 2);
                    break;
                }
                
           		 replaceFragmentToNewCase(args);
                return true;
            }
        });
        popupMenu.show();
    }	
    
	// Any window token from this window serves hideSoftInputFromWindow; tvAPP_NO's is used.
	private void	 closeKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tvAPP_NO.getWindowToken(), 0);
	}
	
		
	@SuppressLint("ResourceAsColor")
	public class CaseRecordListAdapter extends ArrayAdapter<CaseRecordObj> {
		private final Context context;
	    private final ArrayList<CaseRecordObj> itemsArrayList;

	    public CaseRecordListAdapter(Context context, ArrayList<CaseRecordObj> itemsArrayList) {
	        super(context, R.layout.caseview_fragment_listcaserecord_row, itemsArrayList);
	        this.context = context;
	        this.itemsArrayList = itemsArrayList;
	    }
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View rowView = inflater.inflate(R.layout.caseview_fragment_listcaserecord_row, parent, false);

	    	try {
	        	LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.caseview_listcaserecord_layout);	    		
	    		TextView tvRECORD_CNT 		= (TextView) rowView.findViewById(R.id.caseview_listcaserecord_row_tvRECORD_CNT);
	    		TextView tvUPD_DT 		= (TextView) rowView.findViewById(R.id.caseview_listcaserecord_row_tvUPD_DT);
	    		
	    		tvRECORD_CNT.setText( itemsArrayList.get(position).strRECORD_CNT );
	    		tvUPD_DT.setText( itemsArrayList.get(position).strUPD_DT );
	    		
	    		// Measures both texts with unspecified size specs (0, 0) before the row is laid
	    		// out.
	    		tvRECORD_CNT.measure(0, 0); 
	    		tvUPD_DT.measure(0, 0);
	    		
	    		// intIS_READ equal to 2 highlights the row background and the message text.
	    		if( itemsArrayList.get(position).intIS_READ == 2 ) {
	    			rowView.setBackgroundResource(R.color.background_highlight);
	    			tvRECORD_CNT.setTextAppearance(getActivity(), R.style.hightlight);
	    		}
	    		
	    		// Record type 1 aligns the message to the end and type 2 to the start; any other
	    		// type keeps the layout's default gravity.
	    		if(itemsArrayList.get(position).intRECORD_TYPE == 1){
	    			//區域 右
	    			layout.setGravity(Gravity.END);
	    			tvRECORD_CNT.setGravity(Gravity.END);
	            }else if(itemsArrayList.get(position).intRECORD_TYPE == 2){
	    			//區域 左
	    			layout.setGravity(Gravity.START);
	    			tvRECORD_CNT.setGravity(Gravity.START);
	            }
	    	}catch(Exception e)	{	}
	        return rowView;
	    }
	}
	
	@SuppressLint("HandlerLeak") 
	class CaseViewHandler extends APIExecutorHandler {
		
		public CaseViewHandler(Activity activity) {
			super(activity);
		}
	
		@Override
		protected void handleWhatDone(Message msg) {
			try {
				try {
					// Picks the parse path from the request kind recorded in doingAPI, not from
					// the message itself.
					switch (doingAPI) {
						case CASE:
						{	
							int status	= msg.arg1;
							APIResultInfo rstInfo = (APIResultInfo) msg.obj;
							switch (status) {
								case Constants.API_STATUS_SUCCESS:
									// Expects a body like {"CASE": {..., "CASE_RECORD": [...],
									// "CASE_FILE": [...]}}; a missing key makes getJSONObject or
									// getJSONArray throw, which the outer catch handles.
									JSONObject rs = JSONUtility.transferToJSON(rstInfo.getResultContent());
									oCaseObj = new CaseObj();
									aryCaseRecord = new ArrayList<CaseRecordObj>();
									// Cleared rather than replaced, so the adapter and the viewer
									// keep working on the same list instance.
									aryImageUrl.clear();
									oCaseObj	= CaseObj.convert( rs.getJSONObject("CASE") );
									
									if( rs.getJSONObject("CASE").getJSONArray("CASE_RECORD").length() > 0 ) {
										List<CaseRecordObj>	list = CaseRecordObj.convert(rs.getJSONObject("CASE").getJSONArray("CASE_RECORD"));
										if( list.size() > 0 )
											aryCaseRecord.addAll( list );
									}

									
									if( rs.getJSONObject("CASE").getJSONArray("CASE_FILE").length() > 0 ) {
										List<CaseFileObj>	list = CaseFileObj.convert(rs.getJSONObject("CASE").getJSONArray("CASE_FILE"));
										if( list.size() > 0 )  {
											// Each file's path string becomes one grid item, in
											// reply order.
											for( CaseFileObj  item : list  )
												aryImageUrl.add(Uri.parse(item.strAPP_FILE_PATH));
										}
									}
									BindJsonResult();						
									break;
								default:
									// A failed status returns at once, skipping the TabActivity
									// update; the finally block still dismisses the dialog.
									return;
							}
						}
						break;
						
						case SEND_RECORD:
						{	
							int status	= msg.arg1;
							APIResultInfo rstInfo = (APIResultInfo) msg.obj;
							switch (status) {
								case Constants.API_STATUS_SUCCESS:
									// Tears down the panel and keyboard, then getData sets
									// doingAPI back to CASE and queues a reload, so the next reply
									// is parsed as a case.
									dismissProcessPrgress();
									closeKeyboard();
									SwitchSendMessage(false);
									getData();
									return;
								default:
									return;
							}
						}
						
						default:
							return;
					}
				} catch (Exception e) {
					// Any parse or binding failure closes the message panel, clearing its text,
					// and is logged.
					SwitchSendMessage(false);
					CaseViewFragment.this.log.e("handleMessage", "process JSONObject:" + e.getMessage()  + e.toString(), e);
					return;
				}
				// Reached only after a successful case bind. It asks the hosting TabActivity to
				// update; a failed cast or any other exception is ignored.
				try {
					((TabActivity)CaseViewFragment.this.getActivity()).getUpdate();
				} catch (Exception e) {	}
			} finally {
				// Runs on every path out of handleWhatDone, including the early returns.
				dismissProcessPrgress();
			}
		}
		
		@Override
		protected void handleOtherWhat(Message msg) {
			
			try	{
				// Shows the reply's alert text when there is any; a null or wrongly typed msg.obj
				// is caught and logged.
				APIResultInfo rstInfo = (APIResultInfo) msg.obj;
				if (!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
					AlertUtility.showAlert(CaseViewFragment.this.getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, rstInfo.getAlertMsg());
				}
			}	catch (Exception e) {
				CaseViewFragment.this.log.e("handleMessage", "process JSONObject:" + e.getMessage()  + e.toString(), e);
			}
		}
		
		@Override
		protected void postProcess(Message msg) {
			int what = msg.what;
			// Dismisses the progress dialog before any alert is shown.
			dismissProcessPrgress();
			try	{
				APIResultInfo rstInfo = (APIResultInfo) msg.obj;
				if (!TextUtils.isEmpty(rstInfo.getAlertMsg())) {
					AlertUtility.showAlert(CaseViewFragment.this.getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, rstInfo.getAlertMsg());
				}
			}	catch (Exception e) {
				CaseViewFragment.this.log.e("handleMessage", "process JSONObject:" + e.getMessage()  + e.toString(), e);
			}
		}
		
		
	}

	// Stored as the cell view's tag so a recycled cell gets its holder back without a new
	// allocation.
	class UploadImageHolder {
		int position;
		ImageView image;
	}	
	
	// Grid adapter over the case file URIs; tapping a cell opens the full-screen image viewer at
	// that index.
	class SelectedImageAdapter extends BaseAdapter {
		ArrayList<Uri>  items;
		LayoutInflater inflate;
		Context context;

		public SelectedImageAdapter(Context context, ArrayList<Uri> items) {
			this.context = context;
			this.inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items; 
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UploadImageHolder holder = null;
			// A recycled cell already carries its holder in its tag; only new cells are inflated.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.caseview_fragment_list_item_img, null);
				holder = new UploadImageHolder();
				convertView.setTag(holder);
			} else {
				holder = (UploadImageHolder) convertView.getTag();
			}
			
			 
			 // Square cells sized from the grid width on first layout
			 if ( ImgEachWidth == 0) {
				 int pWidth = parent.getWidth();
				 int pHeight = parent.getHeight();
				 // For example, a 900 px grid with 3 columns gives 300 px cells. If the grid is
				 // not laid out yet, its width of 0 leaves the size at 0, so the next call
				 // measures again.
				 ImgEachWidth = pWidth / imgGridCN;
				 ImgEachHeight = ImgEachWidth;
			 }
			 
			final ImageView img = (ImageView) convertView.findViewById(R.id.imagePhoto);
			final String url = items.get(position).toString();				
	        // Captured for the click listener so the viewer opens at the tapped image.
	        final	int		intIndex = position;	        	        
			img.setOnClickListener(new View.OnClickListener() { 
	            @Override 
	            public void onClick(View v) { 
	            			            		
	                Bundle args = new Bundle();              
	                // Passes the whole URI list plus the index, letting the viewer page through
	                // every case image.
	                args.putParcelableArrayList(ViewPagerImageActivity.STR_BUNDLE_IMG_ARY, items);
	                args.putInt(ViewPagerImageActivity.STR_BUNDLE_IMG_ARY_INDEX, intIndex);
	                Intent Intent	=	new Intent(getActivity(), ViewPagerImageActivity.class);	
	                Intent.putExtras(args);
	                startActivity(Intent);		                						
				}
	        });				
			mImageFetcher.loadImage(items.get(position), img);

			ViewGroup.LayoutParams params = img.getLayoutParams();
			// Height is also set from the width, keeping each cell square.
			params.width = ImgEachWidth;
			params.height = ImgEachWidth;
			
			img.setLayoutParams(params);
			
			holder.position = position;
			holder.image = img;
	
			return convertView;
		}
	}		

		
}
