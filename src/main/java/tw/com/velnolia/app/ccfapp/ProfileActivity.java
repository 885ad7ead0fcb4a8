/*
 * Reads the profile through the application object and fills three text fields with dealer id,
 * user name and phone number.
 */
package tw.com.velnolia.app.ccfapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;

/**
 * Shows the stored profile of the member who is logged in.
 */
public class ProfileActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		CCFApplication app = (CCFApplication) getApplication();
		// Called before the getters below are read.
		app.loadProfile();
		((TextView) findViewById(R.id.profile_tvDealerId)).setText(app.getDealerId());
		((TextView) findViewById(R.id.profile_tvUserName)).setText(app.getUserName());
		((TextView) findViewById(R.id.profile_tvPhone)).setText(app.getPhoneNo());
	}
}
