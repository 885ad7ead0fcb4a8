/*
 * A settings screen whose rows, through goToItem, open the password-change or profile screen or
 * log out, and whose action-bar item returns to HomeActivity. Its lifecycle callbacks call private
 * hooks in a fixed order, all with empty bodies, so the screen holds no data of its own.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.LoginUtility;

public class SettingsActivity extends ActionBarActivity {

	Logger log = new Logger(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item opens HomeActivity and counts as handled; any other item, including the up
		// arrow, first acts as a back press and then lets the superclass decide the return value.
		boolean bHandled = false;
		log.d("onOptionsItemSelected", "check out option item selected " + item.getItemId() + "; " + item.toString());

		if (item.getItemId() == R.id.action_home) {

			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);

			bHandled = true;

		} else {
			onBackPressed();
			bHandled = super.onOptionsItemSelected(item);
		}

		return bHandled;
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
	 * The up arrow is turned on only at API 11 or higher; older devices skip it.
	 */
	@SuppressLint("NewApi")
	private void findViews() {

		// This screen runs under an AppCompat theme, so its action bar is the support one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	private void initData() {

	}

	private void queryDataBase() {

	}

	private void setAdapter() {

	}

	private void setLinstener() {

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
	 * Shared click handler for the settings rows, chosen by the tapped view's id: the password and
	 * profile rows each start their own activity, logout is handed to LoginUtility with this
	 * activity as context, and any other id only shows a short toast.
	 */
	public void goToItem(View anchor) {
		switch (anchor.getId()) {

		case R.id.settings_item_chgPwd:

			Intent itemPwd = new Intent(this, ChgPwdActivity.class);
			startActivity(itemPwd);
			break;

		case R.id.settings_item_profile:

			Intent itemProfile = new Intent(this, ProfileActivity.class);
			startActivity(itemProfile);
			break;

		case R.id.settings_item_logout:

			LoginUtility.Logout(this);
			break;

		default:
			Toast.makeText(this, "Unknow", Toast.LENGTH_SHORT).show();
			break;

		}
	}
}
