/*
 * Replaces Toast.makeText so that every text toast built from a string or a resource carries a
 * TextView holding its text.
 */
package tw.com.velnolia.app.ccfapp.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * For an app that targets an SDK below 30 a text toast carries its own view, as the screens here
 * expect (they ask whether it is shown); Robolectric's toast has none.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// Robolectric's own makeText builds the toast first, so its shadow behaviour is kept and
		// only the view is added.
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView view = new TextView(context);
		view.setText(text);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// The resource is resolved to text and passed to the text overload, so both overloads get
		// the view.
		return makeText(context, context.getText(resId), duration);
	}
}
