/*
 * Adds nothing to ViewPager; the two-argument constructor is the one layout inflation calls.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the image viewer, placed from its layout.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
