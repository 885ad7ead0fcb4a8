package tw.com.velnolia.app.ccfapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost.TabSpec build real tab indicators, as on a phone.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
