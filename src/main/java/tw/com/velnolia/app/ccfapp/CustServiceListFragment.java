/*
 * Shows a customer-service conversation as a list and lets the user send a new message. Loading
 * and sending both go through CustServiceHandler. A caller opens a progress dialog and posts
 * WHAT_LOADING_DATA or WHAT_SENDING_DATA. handleOtherWhat queues the matching API request on
 * APIExecutor, postProcess records which request is in flight in inProcessService, and
 * handleWhatDone uses that field to decide how to treat the result. A successful load rebuilds
 * infoList, which InfoListAdapter reads directly; a successful send shows an alert whose callback
 * starts a fresh load.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.ServiceListRequest;
import tw.com.velnolia.app.ccfapp.api.ServiceSubmitRequest;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CustServiceMessage;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public class CustServiceListFragment extends AbstractContentFragment 
{
	Logger log = new Logger(getClass());	
	/**
	 * Message codes for the handler; they are also stored in inProcessService, so they must differ
	 * from each other and from 0, which there means no request.
	 */
	public static final int WHAT_LOADING_DATA = 401;
	public static final int WHAT_SENDING_DATA = 402;
	
	CustServiceHandler mHandler;
	ArrayList<MessageBean> infoList;
	BaseAdapter InfoListAdapter;	
	ListView vListMessage;
	EditText vEditMessage;
	Button buttonSendMsg;
	ServiceListRequest apiServiceList;
	ServiceSubmitRequest apiServiceSubmit;
	ProgressDialog processDialog;	
	/**
	 * Set by postProcess to the code of the request now running, and reset to 0 after each result
	 * in handleWhatDone; being one field, it tracks one request at a time.
	 */
	private int inProcessService;
	/**
	 * Maps a list position to the holder of the row view currently bound to it; getView updates it
	 * as rows are recycled.
	 */
	HashMap<Integer, InfoHolder> frontHolder;
	String userName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.custservicelist_fragment, null);
	}

	@Override
	protected int getActivityMainLayout() { return R.id.tabRoot;	}
	
	@Override
	protected View getAgentView() {	return vListMessage; }
	
	@Override
	protected void findViews() 
	{
		vListMessage = (ListView)getView().findViewById(R.id.listMessage);
		vEditMessage = (EditText)getView().findViewById(R.id.editMessage);
		buttonSendMsg = (Button)getView().findViewById(R.id.buttonSend);
	}

	@Override
	protected void initData(Bundle savedInstanceState) 
	{
		// The list, handler and request objects are built only the first time, so later calls keep
		// the loaded messages and the list the adapter already wraps.
		if(infoList == null)
		{
			infoList = new ArrayList<MessageBean>();
			frontHolder = new HashMap<Integer, CustServiceListFragment.InfoHolder>();
			mHandler = new CustServiceHandler(getActivity());
			apiServiceList = new ServiceListRequest(getActivity().getApplication());
			apiServiceSubmit = new ServiceSubmitRequest(getActivity().getApplication());
		}
	}

	@Override
	protected void queryData() 
	{
		//getData from Rest
		processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
		// The dialog opened above is closed in handleWhatDone once the result arrives, on success
		// or failure.
		mHandler.sendEmptyMessage(WHAT_LOADING_DATA);
		
		//Get profile's basic name;
		CCFApplication app = (CCFApplication)getActivity().getApplication();
		userName = app.getUserName();
	}

	@Override
	protected void setAdapter() 
	{
		// The adapter wraps infoList itself, so after the first call only notifyDataSetChanged is
		// needed to show changes.
		if(InfoListAdapter == null)
		{
			InfoListAdapter = new InfoListAdapter(getActivity(), infoList);
		} else {
			InfoListAdapter.notifyDataSetChanged();
		}
		vListMessage.setAdapter(InfoListAdapter);
	}

	@Override
	protected void setSystemServices() 
	{
		
	}

	@Override
	protected void setLinstener() 
	{
		//Listeners in UI Kit
		buttonSendMsg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				String textMsg = vEditMessage.getText().toString();
				// Empty text only raises an alert; no dialog is opened and no request is sent.
				if(textMsg == null || "".equals(textMsg))
				{//Empty alert
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.EMPTY_INPUT, R.string.str_cust_service_msg);					
				} else {
					processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
					// The text is not passed here; handleOtherWhat reads it again from
					// vEditMessage when it fills the submit request.
					mHandler.sendEmptyMessage(WHAT_SENDING_DATA);
				}
			}
		});
	}

	@Override
	protected void renderUI() 
	{
		
	}

	@Override
	protected void saveData() 
	{
		
	}

	@Override
	protected void releaseObject() 
	{
		
	}

	@Override
	protected void restoreObject() 
	{
		
	}		
	
	//====================================================================================
	//Handler on Main Thread
	//====================================================================================
	@SuppressLint("HandlerLeak") 
	class CustServiceHandler extends APIExecutorHandler
	{
		public CustServiceHandler(Activity activity) { super(activity);	}

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		}
		
		@Override
		protected void handleWhatDone(Message msg) 
		{
			// arg1 carries the API status and obj the APIResultInfo; obj is read before the status
			// check, so it is expected on every result.
			int status = msg.arg1;
			APIResultInfo apiResult = (APIResultInfo)msg.obj;
			String alertMsg = apiResult.getAlertMsg();
			String errMsg = apiResult.getErrorMsg();
			
			if(status == Constants.API_STATUS_SUCCESS)
			{// Success
				// Chooses by the request recorded in postProcess rather than by msg.what; if that
				// field is 0, neither case matches.
				switch(inProcessService)
				{
					case WHAT_LOADING_DATA:
						CustServiceMessage csm = (CustServiceMessage)JSONUtility.transferToData(apiResult.getResultContent(), CustServiceMessage.class);
						// A null or empty list leaves infoList untouched, so earlier rows stay.
						// Otherwise each entry gives a question row plus an answer row when its
						// reply is non-empty; two entries with one reply give three rows.
						if(csm != null && csm.getSERVICE_LIST() != null && csm.getSERVICE_LIST().length > 0)
						{	//If null, no content, means didn't contact us yet.									
							infoList.clear();	
							CustServiceMessage.ServiceMessage[] ms = csm.getSERVICE_LIST();
							for(CustServiceMessage.ServiceMessage m : ms)
							{
								MessageBean bean = new MessageBean();
								// The question heading is formatted with userName, which queryData
								// takes from the application.
								bean.message = getString(R.string.str_msgHead_Question, userName) + m.getMESSAGE();
								bean.dt = m.getMESSAGE_DT();
								bean.isRead = m.getIS_READ();
								infoList.add(bean);	
								if(m.getREPLY_MESSAGE() != null && !"".equals(m.getREPLY_MESSAGE()))
								{
									bean = new MessageBean();
									bean.message = getString(R.string.str_msgHead_Answer) + m.getREPLY_MESSAGE();
									bean.dt = m.getREPLY_DT();
									// The answer row reuses the entry's single read flag, so it is
									// highlighted together with its question.
									bean.isRead = m.getIS_READ();
									infoList.add(bean);
								}
							}
						} 
						InfoListAdapter.notifyDataSetChanged();
						dismissProcessProgress();
						break;
					case WHAT_SENDING_DATA:
						//when success, reload list form server.
						dismissProcessProgress();		
						// The send's dialog is closed first; the reload starts only when the alert
						// callback runs, which opens a new dialog, clears the input and hides the
						// keyboard.
						AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, alertMsg, new AlertUtility.AlertCallback() {
							@Override
							public void execute(Context context) 
							{
								processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);								
								vEditMessage.setText("");
								vEditMessage.clearFocus();							
								// Posting to this same handler sends the reload down the normal
								// load path, so its result is rendered by the WHAT_LOADING_DATA
								// case.
								CustServiceHandler.this.sendEmptyMessage(WHAT_LOADING_DATA);

								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(vEditMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						break;
				}
			} else {
				dismissProcessProgress();				
				AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, errMsg);
			}
			// Cleared after every result, success or failure, so the next result is matched only
			// after postProcess records a new request.
			inProcessService = 0;
		}

		@Override
		protected void handleOtherWhat(Message msg) 
		{
			switch(msg.what)
			{
				case WHAT_LOADING_DATA:
					// The task gets this handler and the list request; postExecute is empty,
					// leaving all follow-up work to handleWhatDone.
					APIExecutor.getInstance().putTask(new APIExecutor.APITask(this, apiServiceList, getActivity()) {
						@Override
						protected void postExecute() {}
					});
					break;
				case WHAT_SENDING_DATA:
					// The message is taken from the input when the task is queued.
					apiServiceSubmit.setMessage(vEditMessage.getText().toString());
					APIExecutor.getInstance().putTask(new APIExecutor.APITask(this, apiServiceSubmit, getActivity()) {
						@Override
						protected void postExecute() {}
					});
					break;
			}
		}
		
		@Override
		protected void postProcess(Message msg) 
		{
			switch(msg.what)
			{
			// Both request codes are recorded for handleWhatDone; any other code closes the
			// progress dialog here.
			case WHAT_LOADING_DATA:
			case WHAT_SENDING_DATA:
				inProcessService = msg.what;
				break;
			default:
				dismissProcessProgress();				
				break;
			}
		}
	}
	
	private void dismissProcessProgress()
	{
		// Checking and clearing the field makes a second call, or a call with no dialog open, do
		// nothing.
		if(processDialog != null)
		{
			processDialog.dismiss();
			processDialog = null;
		}
	}
	
	/**
	 * Tag kept on each row view; position is the list index the row last showed and its key in
	 * frontHolder.
	 */
	class InfoHolder
	{
		int position;			
	}
	
	class MessageBean 
	{
		String message;
		String dt;
		/**
		 * 1 means read; any other value draws the row with the highlight background.
		 */
		int isRead;
	}
	
	//====================================================================================
	//InfoListAdapter
	//====================================================================================
	class InfoListAdapter extends BaseAdapter
	{
		Context context;
		LayoutInflater inflate;
		ArrayList<MessageBean> items;
		
		public InfoListAdapter(Context context, ArrayList<MessageBean> items) 
		{
			this.context = context;
			this.inflate= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			this.items = items;
		}

		@Override
		public int getCount() {	return items.size(); }

		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			InfoHolder holder;
			
			// A new row view gets a fresh holder; a recycled one first drops its old position from
			// frontHolder before being rebound.
			if (convertView == null) 
			{
				convertView = inflate.inflate(R.layout.view_list_item_text, null);
				holder = new InfoHolder();
				convertView.setTag(holder);
			}else 
			{    
				holder = (InfoHolder)convertView.getTag();  
				//find from previous created View, release it!
				frontHolder.remove(holder.position);
			}	
			
			MessageBean item = items.get(position);
			TextView info = (TextView)convertView.findViewById(R.id.textInfo);
			info.setText(item.message);
			TextView time = (TextView)convertView.findViewById(R.id.textTime);
			time.setText(item.dt);
			
			if(item.isRead == 1)
			{
				convertView.setBackgroundResource(R.color.background);
			} else {
				convertView.setBackgroundResource(R.color.background_highlight);
			}
			
			// Recorded after binding, so frontHolder maps the new position to this view's holder.
			holder.position = position;
			frontHolder.put(holder.position, holder);
			
			return convertView;
		}
	} //end of InfoListAdapter
	
	
}
