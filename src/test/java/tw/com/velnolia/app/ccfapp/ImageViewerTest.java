/*
 * Opens ViewPagerImageActivity with intents built from JPEGs written into the app cache, then
 * reads the ImageView of its first page. It checks the picture by its centre pixel colour and by
 * the values of its image matrix. Touch input is built by hand: event makes each MotionEvent on a
 * horizontal line at y 400, pinch strings several of them into a two-finger gesture, and both are
 * dispatched straight to the ImageView. The second test depends on its order of fit, pinch,
 * one-finger drag and home, because each step reads the matrix the step before it left.
 */
package tw.com.velnolia.app.ccfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;

import tw.com.velnolia.app.ccfapp.host.DeviceImages;
import tw.com.velnolia.app.ccfapp.utils.ExtendedViewPager;

/**
 * The zoomable image viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
	/**
	 * Both tests write their pictures here; the second test writes red.jpg again under the same
	 * name.
	 */
	private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");

	private static ViewPagerImageActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume, so the pager's page views
		// exist before a test reads them.
		return Robolectric.buildActivity(ViewPagerImageActivity.class, intent).setup().get();
	}

	private static ImageView page(ViewPagerImageActivity viewer) {
		// Child 0 is taken as the shown page; the list case depends on it holding the picture at
		// the index given in the intent.
		return (ImageView) ((ExtendedViewPager) viewer.findViewById(R.id.view_pager)).getChildAt(0);
	}

	private static int shownColor(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Only the centre pixel is read, and callers compare it with loose bounds (over 200 and
		// under 50) because JPEG compression does not keep the exact colour.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void showsThePictureOfAPathOrOfAListAtItsIndex() throws Exception {
		File red = DeviceImages.jpeg(dir, "red.jpg", 200, 100, Color.RED);
		File blue = DeviceImages.jpeg(dir, "blue.jpg", 200, 100, Color.BLUE);
		ViewPagerImageActivity single = open(new Intent().putExtra(ViewPagerImageActivity.STR_BUNDLE_IMG_SNGL_PATH, red.getAbsolutePath()));
		int shown = shownColor(page(single));
		assertTrue(Color.red(shown) > 200 && Color.blue(shown) < 50);

		ArrayList<Uri> list = new ArrayList<Uri>();
		list.add(Uri.fromFile(red));
		list.add(Uri.fromFile(blue));
		// Index 1 selects the second Uri in the list, the blue file.
		ViewPagerImageActivity fromList = open(new Intent().putParcelableArrayListExtra(ViewPagerImageActivity.STR_BUNDLE_IMG_ARY, list)
				.putExtra(ViewPagerImageActivity.STR_BUNDLE_IMG_ARY_INDEX, 1));
		shown = shownColor(page(fromList));
		assertTrue(Color.blue(shown) > 200 && Color.red(shown) < 50);
	}

	@Test
	public void thePictureFitsTheViewTwoFingersZoomItOneMovesItAndUpGoesBack() throws Exception {
		File red = DeviceImages.jpeg(dir, "red.jpg", 200, 100, Color.RED);
		ViewPagerImageActivity viewer = open(new Intent().putExtra(ViewPagerImageActivity.STR_BUNDLE_IMG_SNGL_PATH, red.getAbsolutePath()));
		ImageView image = page(viewer);
		// Mapping the drawable's own bounds through the image matrix gives where the picture lands
		// in view pixels; a 200 x 100 picture fitted to a view W wide maps to W x W/2.
		RectF shown = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
		image.getImageMatrix().mapRect(shown);
		// a wide picture fills the width, centred from top to bottom
		assertEquals(image.getWidth(), shown.width(), 1);
		assertEquals(image.getHeight() / 2f, shown.centerY(), 1);

		// Moving the fingers from 300 to 600 apart doubles the span, so the zoom is expected to
		// roughly double; the check only asks for more than 1.5 times the fit scale, which leaves
		// a margin.
		pinch(image, 300, 600);
		float[] zoomed = values(image);
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f * image.getWidth() / image.getDrawable().getIntrinsicWidth());
		// One finger moves from x 100 to x 150; the second x is ignored because only one pointer
		// is built.
		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 100, 0));
		image.dispatchTouchEvent(event(down + 10, MotionEvent.ACTION_MOVE, 1, 150, 0));
		image.dispatchTouchEvent(event(down + 20, MotionEvent.ACTION_UP, 1, 150, 0));
		// The 50-pixel drag must move the horizontal translation by exactly 50, within half a
		// pixel, which shows the pan is not scaled by the zoom.
		assertEquals(zoomed[Matrix.MTRANS_X] + 50, values(image)[Matrix.MTRANS_X], 0.5f);

		// Home in the action bar must finish the viewer.
		viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(viewer.isFinishing());
	}

	private static float[] values(ImageView image) {
		// getValues fills the 3 x 3 matrix in row order, so callers index it with Matrix.MSCALE_X
		// and Matrix.MTRANS_X.
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * Two fingers on a horizontal line, moved apart from one span to another.
	 */
	private static void pinch(ImageView view, float fromSpan, float toSpan) {
		long down = SystemClock.uptimeMillis();
		// A fixed centre keeps the fingers symmetric: with spans 300 and 600 they start at 250 and
		// 550 and end at 100 and 700.
		float center = 400;
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, center - fromSpan / 2, center + fromSpan / 2));
		// The first DOWN carried a single pointer; POINTER_DOWN, with index 1 shifted into the
		// action, adds the second finger at the same time stamp.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, center - fromSpan / 2, center + fromSpan / 2));
		for (int step = 1; step <= 5; step++) {
			// Five equal steps; for 300 to 600 the spans are 360, 420, 480, 540 and 600.
			float span = fromSpan + (toSpan - fromSpan) * step / 5;
			view.dispatchTouchEvent(event(down + step * 10, MotionEvent.ACTION_MOVE, 2, center - span / 2, center + span / 2));
		}
		// The second finger lifts first, then the final UP carries only the first finger,
		// mirroring how the gesture began.
		view.dispatchTouchEvent(event(down + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, center - toSpan / 2, center + toSpan / 2));
		view.dispatchTouchEvent(event(down + 70, MotionEvent.ACTION_UP, 1, center - toSpan / 2, center + toSpan / 2));
	}

	/**
	 * Gives pointers ids 0 and up as fingers with x from x0 and x1; pointers may only be 1 or 2,
	 * since xs holds two entries.
	 */
	private static MotionEvent event(long time, int action, int pointers, float x0, float x1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		float[] xs = { x0, x1 };
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 400;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down time and event time are both the given time; meta state, button state, device, edge
		// flags, source and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
