/*
 * Home screen that greets the user by name and opens the app's sections from tiles. Lifecycle
 * callbacks call private steps in a set order: onCreate runs findViews, initData,
 * setSystemServices and setLinstener; onStart runs queryDataBase and setAdapter; onResume runs
 * renderUI; onRestart runs restoreObject; onStop runs saveData then releaseObject. Most of these
 * steps are empty here. goToHomeItem maps the tapped view's id to a tab of TabActivity or to
 * SettingsActivity.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;
import tw.com.velnolia.app.ccfapp.utils.Logger;

@SuppressLint("NewApi")
public class HomeActivity extends ActionBarActivity 
{
	Logger log = new Logger(getClass());	
	private ServiceCommunicationManager serviceMgr;
	
	TextView hiUser;
	LinearLayout homeItemNewCase;
	LinearLayout homeItemCaseList;
	LinearLayout homeItemCustService;
	LinearLayout homeItemNotification;
	LinearLayout homeItemSettings;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// findViews must run before initData, which writes the greeting into hiUser.
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}

	@Override
	protected void onStart() 
	{
		// The activity's own steps run before the superclass call, here and in the callbacks
		// below.
		queryDataBase();
		setAdapter();		
		super.onStart();		
	}
	
	@Override
	protected void onResume() 
	{
		renderUI();		
		super.onResume();
	}

	@Override
	protected void onRestart() 
	{	
		restoreObject();		
		super.onRestart();
	}
	
	@Override
	protected void onStop() 
	{
		// saveData runs before releaseObject, both ahead of super.onStop().
		saveData();		
		releaseObject();		
		super.onStop();			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//==================================================
	//Menu
	//==================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without adding any items, so this activity puts no entries in the options
		// menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
	//==================================================
	//Dialog created by method
	//==================================================
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
	}
	
	//for HOME_ITEM
	public void goToHomeItem(View view)
	{
		// Branches on the tapped view's id; an id not listed only shows a short toast.
		int id = view.getId();
		Intent intent;
		Bundle bundle = new Bundle();
		
		switch(id)
		{
		// New case and case list set the tab key as an intent extra directly, while customer
		// service and notifications put it in a Bundle first; either way TabActivity finds it
		// under DEFAULT_FRAT.
		case R.id.home_item_new_case:
			intent = new Intent(this, TabActivity.class);
			intent.putExtra(TabActivity.DEFAULT_FRAT, TabActivity.INPUT_CASE);
			startActivity(intent);
			break;
		case R.id.home_item_case_list:
			intent = new Intent(this, TabActivity.class);
			intent.putExtra(TabActivity.DEFAULT_FRAT, TabActivity.CASE_LIST);
			startActivity(intent);
			break;
		case R.id.home_item_cust_service:
			intent = new Intent(this, TabActivity.class);
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.CUST_SERVICE);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.home_item_notification:
			intent = new Intent(this, TabActivity.class);
			bundle.putString(TabActivity.DEFAULT_FRAT, TabActivity.NOTIFY_LIST);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.home_item_settings:
			intent = new Intent(this, SettingsActivity.class);
			// The bundle is still empty here, since no other case runs in the same call, so
			// settings gets no extras.
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			Toast.makeText(this, "Unknow", Toast.LENGTH_SHORT).show();
			break;
		}
	}	
	
	/****************************************************************************
	 *  Base Activity Life Cycle
	 ****************************************************************************/
	private void findViews() 
	{
		hiUser = (TextView)findViewById(R.id.hello_user);
		homeItemNewCase = (LinearLayout)findViewById(R.id.home_item_new_case);
		homeItemCaseList = (LinearLayout)findViewById(R.id.home_item_case_list);
		homeItemCustService = (LinearLayout)findViewById(R.id.home_item_cust_service);
		homeItemNotification = (LinearLayout)findViewById(R.id.home_item_notification);
		homeItemSettings = (LinearLayout)findViewById(R.id.home_item_settings);		
		
	}
	
	private void initData()
	{
		CCFApplication app = (CCFApplication)getApplication();
		// The profile is loaded before the name is read; the greeting is the str_hi text followed
		// by that name.
		app.loadProfile();
		String userName = app.getUserName();
		userName = getString(R.string.str_hi) + userName;
		hiUser.setText(userName);
	}
	
	private void queryDataBase()
	{
		
	}

	private void setAdapter() 
	{
		
	}
	
	private void setSystemServices() 
	{
		// Uses the application context, so the manager is not tied to this activity instance.
		serviceMgr = ServiceCommunicationManager.getInstence(this.getApplicationContext());		
	}
	
	private void setLinstener() 
	{
		//Listeners in UI Kit
	}

   	private void renderUI()
   	{
   		
	}

	private void saveData() 
	{
		
	}

	private void releaseObject() 
	{
	
	}	

	private void restoreObject() 
	{
		
	}	
}
