/*
 * Runs the screens shown inside a tab container. The Android lifecycle calls a fixed order of
 * subclass hooks. Once the activity exists, it finds views, sets up and queries data, binds
 * adapters, sets services and attaches listeners. restoreObject runs after view state returns,
 * renderUI runs on every resume, and saveData and releaseObject run before the view goes.
 * Navigation goes through the parent fragment, which must be a BaseContainerFragment. An optional
 * keyboard watcher hangs on the activity's main layout until onDestroyView detaches it.
 */
package tw.com.velnolia.app.ccfapp;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import tw.com.velnolia.app.ccfapp.utils.Logger;

/**
 * A screen inside a tab container. It runs the template steps that its subclasses fill in: the
 * set-up steps when its view is made, renderUI on resume, saveData and releaseObject when the view
 * goes.
 */
public abstract class AbstractContentFragment extends Fragment {

	/**
	 * getClass() is the runtime subclass, so each screen logs under its own name.
	 */
	protected Logger log = new Logger(getClass());

	/**
	 * Kept so onDestroyView can detach it from the main layout; null while none is attached.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;

	/**
	 * Told when the soft keyboard shows or hides over the activity's main layout.
	 */
	public static abstract class KeyboardStateListener {
		abstract void onVisible();

		abstract void onInvisible();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found first so the data, adapter and listener steps after it can use them.
		findViews();
		initData(savedInstanceState);
		queryData();
		setAdapter();
		setSystemServices();
		setLinstener();
	}

	/**
	 * restoreObject runs after the views have restored their own saved state, so what it sets
	 * stays.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		restoreObject();
	}

	@Override
	public void onResume() {
		super.onResume();
		View agent = getAgentView();
		if (agent != null) {
			// Closes a soft keyboard still open on the agent view's window before the screen is
			// drawn.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(agent.getWindowToken(), 0);
		}
		renderUI();
	}

	@Override
	public void onDestroyView() {
		// Runs before super so subclasses still reach their views.
		saveData();
		releaseObject();
		if (keyboardWatcher != null) {
			// The watcher sits on the activity's tree, which outlives this view; left there, it
			// would keep calling the listener.
			getActivity().findViewById(getActivityMainLayout()).getViewTreeObserver().removeGlobalOnLayoutListener(keyboardWatcher);
			keyboardWatcher = null;
		}
		super.onDestroyView();
	}

	/**
	 * The id of the activity's main layout, over which the soft keyboard is watched.
	 */
	protected abstract int getActivityMainLayout();

	/**
	 * The view whose window the soft keyboard is closed for when the screen resumes; none here.
	 */
	protected View getAgentView() {
		return null;
	}

	/**
	 * The keyboard counts as shown while it covers more than a quarter of the main layout.
	 */
	protected void setKeyboardStateListener(final KeyboardStateListener listener) {
		final View main = getActivity().findViewById(getActivityMainLayout());
		keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean visible = false;

			@Override
			public void onGlobalLayout() {
				Rect shown = new Rect();
				main.getWindowVisibleDisplayFrame(shown);
				int height = main.getRootView().getHeight();
				// With a 1920-pixel root and the visible frame ending at 1100, 820 exceeds 480, so
				// the keyboard counts as shown; a frame ending at 1800 leaves 120, hidden.
				boolean nowVisible = height - shown.bottom > height / 4;
				// Only changes are reported, so repeated layouts in one state call the listener
				// once.
				if (nowVisible != visible) {
					visible = nowVisible;
					if (visible) {
						listener.onVisible();
					} else {
						listener.onInvisible();
					}
				}
			}
		};
		main.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
	}

	protected boolean popFragment() {
		// Throws ClassCastException when the parent is not a BaseContainerFragment.
		return ((BaseContainerFragment) getParentFragment()).popFragment();
	}

	protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
		((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, addToBackStack);
	}

	protected void replaceFragmentAndRemoveNow(Fragment fragment, boolean addToBackStack) {
		((BaseContainerFragment) getParentFragment()).replaceFragmentAndRemoveNow(fragment, addToBackStack);
	}

	protected abstract void findViews();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void queryData();

	protected abstract void setAdapter();

	protected void setSystemServices() {
	}

	protected abstract void setLinstener();

	protected abstract void renderUI();

	protected abstract void saveData();

	protected abstract void releaseObject();

	protected abstract void restoreObject();
}
