/*
 * Container for the fourth tab, always opening the customer service list.
 */
package tw.com.velnolia.app.ccfapp;

public class Tab4ContainerFragment extends BaseContainerFragment {

	@Override
	protected void initView() {
		replaceFragment(new CustServiceListFragment(), false);
	}

}
