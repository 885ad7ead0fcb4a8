/*
 * Reads and writes two app-level settings, the error-send flag and the alert update time, as
 * strings in private preferences under Constants keys.
 */
package tw.com.velnolia.app.ccfapp.core;

import android.content.Context;

import java.util.HashMap;

import tw.com.velnolia.app.ccfapp.utils.PrivatePreferenceManager;

public class PrefData {
	Context context;
	PrivatePreferenceManager prefMgr;

	public PrefData(Context context) {
		this.context = context;
		prefMgr = PrivatePreferenceManager.getInstance();
	}

	public void SetIS_SEND_ERR(Boolean blnIS_SEND_ERR) {
		HashMap<String, String> datas = new HashMap<String, String>();
		// Stores "true" or "false"; a null Boolean is stored as "null".
		datas.put(Constants.PREF_IS_SEND_ERR, String.valueOf(blnIS_SEND_ERR));
		prefMgr.savePreference(datas, context);
	}

	public String GetIS_SEND_ERR() {
		// Returns "" when nothing is stored, so callers must parse the text themselves.
		return prefMgr.getPreference(Constants.PREF_IS_SEND_ERR, "", context);
	}

	public void SetALERT_UPD_TIME(String ALERT_UPD_TIME) {
		HashMap<String, String> datas = new HashMap<String, String>();
		// String.valueOf turns a null argument into the text "null".
		datas.put(Constants.PREF_ALERT_UPD_TIME, String.valueOf(ALERT_UPD_TIME));
		prefMgr.savePreference(datas, context);
	}

	public String GetALERT_UPD_TIME() {
		return prefMgr.getPreference(Constants.PREF_ALERT_UPD_TIME, "", context);
	}
}
