package tw.com.velnolia.app.ccfapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework TabHost run as on a phone: Robolectric's own shadow fakes its tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
