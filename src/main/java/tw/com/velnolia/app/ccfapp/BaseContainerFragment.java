/*
 * Keeps a tab's screens in the child fragment manager, inside the FrameLayout of
 * container_fragment. Screens call these methods through their parent fragment to replace, pop or
 * swap the current child. Activity results come here and go on to whichever child fills the frame.
 */
package tw.com.velnolia.app.ccfapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container of one tab: it holds one child screen at a time in its own FrameLayout, with the
 * child back stack that Back pops.
 */
public abstract class BaseContainerFragment extends Fragment {

	/**
	 * Stops initView from running a second time when onActivityCreated is called again on the same
	 * instance.
	 */
	private boolean isViewInited = false;

	/**
	 * Puts the tab's first screen in place; runs once, when the container's view first exists. A
	 * container restored from saved state keeps the screens it had.
	 */
	protected abstract void initView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Non-null saved state means the child manager brings back its own screens, so adding the
		// first one again would stack a duplicate.
		if (!isViewInited && savedInstanceState == null) {
			isViewInited = true;
			initView();
		}
	}

	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commit();
		// Runs the commit now, so the new child is in place when this returns.
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * Drops the current screen and the back-stack step that led to it at once, then shows the
	 * given one.
	 */
	public void replaceFragmentAndRemoveNow(Fragment fragment, boolean addToBackStack) {
		// The immediate pop removes the current entry before the new transaction, so Back later
		// skips the dropped screen.
		getChildFragmentManager().popBackStackImmediate();
		replaceFragment(fragment, addToBackStack);
	}

	/**
	 * Goes back one screen inside the tab (once the current message is handled); false when there
	 * was nothing to go back to.
	 */
	public boolean popFragment() {
		FragmentManager manager = getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			return true;
		}
		return false;
	}

	/**
	 * Screens start pickers through their container, so results are handed on to the current one.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment current = getChildFragmentManager().findFragmentById(R.id.container_framelayout);
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}
}
