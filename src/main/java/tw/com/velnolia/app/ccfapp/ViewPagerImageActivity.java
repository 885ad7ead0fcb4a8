/*
 * A full-screen viewer that shows one zoomable image in a view pager, picking either a single path
 * or one entry of a Uri list from the launching intent's extras. The screen size is measured once
 * and handed to the adapter, whose fetcher loads the image at that size.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

import tw.com.velnolia.app.ccfapp.imagepicker.utils.ImageInternalFetcher;
import tw.com.velnolia.app.ccfapp.utils.ExtendedViewPager;
import tw.com.velnolia.app.ccfapp.utils.TouchImageView;

public class ViewPagerImageActivity extends Activity {
    public static String STR_BUNDLE_IMG_SNGL_PATH = "Img_Sngl_Path";
    public static String STR_BUNDLE_IMG_ARY = "Img_Ary";
    public static String STR_BUNDLE_IMG_ARY_INDEX = "Img_Ary_Index";

    private  String strImgPath;
    private  int items_index;
    private  ArrayList<Uri> items;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        items_index = 0;

        if(bundle != null) {
            items = bundle.getParcelableArrayList(STR_BUNDLE_IMG_ARY);
            // Each extra is read on its own; a missing index reads as 0, the first list entry.
            items_index = bundle.getInt(STR_BUNDLE_IMG_ARY_INDEX);
            strImgPath = bundle.getString(STR_BUNDLE_IMG_SNGL_PATH);
        }

        int measuredWidth = 0;
        int measuredHeight = 0;
        WindowManager w = getWindowManager();
        // getSize exists from API 13; older devices fall back to the display's width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            measuredWidth = size.x;
            measuredHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            measuredWidth = d.getWidth();
            measuredHeight = d.getHeight();
        }

        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new TouchImageAdapter(items, measuredWidth, measuredHeight, items_index, strImgPath));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown; only the up arrow is handled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bHandled;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            bHandled = true;
        } else {
            bHandled = super.onOptionsItemSelected(item);
        }

        return bHandled;
    }

    /**
     * Adapter holding a single page: getCount is always 1, so mIndex picks which list entry
     * appears rather than a starting page.
     */
    static class TouchImageAdapter extends PagerAdapter {

        private int measuredWidth = 0;
        private int measuredHeight = 0;
        private int mIndex = 0;
        private String mImgPath = "";
        /**
         * Recreated on each instantiateItem, sized to the screen dimensions given to the adapter.
         */
        public ImageInternalFetcher mImageFetcher;
        private ArrayList<Uri> items;

        public TouchImageAdapter(ArrayList<Uri> uris, int width, int height, int index, String imgPath) {
            this.items = uris;
            measuredWidth = width;
            measuredHeight = height;
            mIndex = index;
            mImgPath = imgPath;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            mImageFetcher = new ImageInternalFetcher(container.getContext(), measuredWidth, measuredHeight);
            // A non-empty single path takes priority and is parsed as a Uri; only otherwise is
            // items[mIndex] loaded, so index 2 of a five-image list shows the third image.
            if(mImgPath != null && !mImgPath.isEmpty()) {
                mImageFetcher.loadImage(Uri.parse(mImgPath), img);
            } else {
                mImageFetcher.loadImage(items.get(mIndex), img);
            }
            // The view fills the pager and is itself the page key, which isViewFromObject compares
            // by identity and destroyItem removes.
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
