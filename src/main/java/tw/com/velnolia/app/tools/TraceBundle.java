/*
 * Provides a bundle logging hook whose method body is empty, so calls do nothing.
 */
package tw.com.velnolia.app.tools;

import android.os.Bundle;

public class TraceBundle {

	public static void logBundle(Object logger, String methodName, Bundle bundle) {
	}
}
