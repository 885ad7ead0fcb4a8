/*
 * Container for the second tab, choosing its first page from the push target held by the host
 * TabActivity: a case view for a given case id, otherwise the case list.
 */
package tw.com.velnolia.app.ccfapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class Tab2ContainerFragment extends BaseContainerFragment {

	@Override
	protected void initView() {

		// A case view push without a case id falls back to the case list, as does any other type
		// or no type at all.
		String strDefaultFrat = ((TabActivity) getActivity()).getDefaultFrat();

		if (strDefaultFrat != null && !strDefaultFrat.isEmpty())
		// 首頁push
		{
			if (strDefaultFrat.equalsIgnoreCase(TabActivity.CASE_VIEW)) {// 案件回復列表

				// 判斷是否有CASE_ID
				String strDefaultCASE_ID = ((TabActivity) getActivity()).getDefaultCASE_ID();
				if (strDefaultCASE_ID != null && !strDefaultCASE_ID.isEmpty())
				// PUSH到回復頁面
				{
					Bundle bundle = new Bundle();
					bundle.putString(TabActivity.CASE_ID, strDefaultCASE_ID);
					Fragment fragment = new CaseViewFragment();
					fragment.setArguments(bundle);
					replaceFragment(fragment, false);
				}
				else {
					replaceFragment(new CaseListFragment(), false);
				}
			}
			else {
				replaceFragment(new CaseListFragment(), false);
			}
		}
		else {
			replaceFragment(new CaseListFragment(), false);
		}
	}
}
