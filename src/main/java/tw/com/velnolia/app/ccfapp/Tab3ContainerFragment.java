/*
 * Container for the third tab, opening the notice detail page when the host's push target is a
 * notify view and the notice list otherwise.
 */
package tw.com.velnolia.app.ccfapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class Tab3ContainerFragment extends BaseContainerFragment {

	@Override
	protected void initView() {

		String strDefaultFrat = ((TabActivity) getActivity()).getDefaultFrat();
		
		if (strDefaultFrat != null && !strDefaultFrat.isEmpty()) {
			
			if (strDefaultFrat.equalsIgnoreCase(TabActivity.NOTIFY_VIEW)) {// 通知明細

				// The id is passed as given; TabActivity leaves it at 0 when the push carried
				// none.
				int intDefaultADVERT_ID = ((TabActivity) getActivity()).getDefaultADVERT_ID();
				//PUSH到通知明細頁面		
				Bundle bundle = new Bundle();
				bundle.putInt(NotifyViewFragment.STR_ADT_ID, intDefaultADVERT_ID);
				Fragment fragment = new NotifyViewFragment();
				fragment.setArguments(bundle);		            
				replaceFragment(fragment, false);
			}
			else {
				replaceFragment(new NotifyListFragment(), false);
			}
		}
		else {
			replaceFragment(new NotifyListFragment(), false);
		}
	}

}
