/*
 * Drives the picture through one Matrix in MATRIX scale mode. onSizeChanged resets the matrix to a
 * centred fit and scale to 1. The scale detector multiplies both around the pinch focus, and
 * single-finger moves translate the matrix only while zoomed in. scale tracks zoom relative to the
 * fit so the clamp can bound it.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and centred. The user zooms it with two fingers,
 * between that fit and four times it, and moves a zoomed picture with one finger.
 */
public class TouchImageView extends ImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	/**
	 * Holds fit, zoom and pan together; each change is applied on top of the last by post calls.
	 */
	private Matrix imageMatrix = new Matrix();
	/** The zoom over the fitted picture. */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Last finger position, so each move translates by the step since the previous event.
	 */
	private PointF lastTouch = new PointF();

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps so scale stays within 1 to 4: at 3, a pinch factor of 2 is cut to 4/3,
				// reaching 4; at 1.2, a factor of 0.5 is raised to 1/1.2, back to 1.
				float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(imageMatrix);
				return true;
			}
		});
	}

	/**
	 * The picture is fitted again whenever the view gets its size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable picture = getDrawable();
		if (picture != null) {
			// The drawable's intrinsic size is the source rectangle, the view's size the target.
			RectF bounds = new RectF(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
			imageMatrix.setRectToRect(bounds, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			scale = 1f;
			setImageMatrix(imageMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress is current for the move check.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Panning needs one finger, no pinch running and a zoom above the fit.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > MIN_SCALE) {
				imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
				setImageMatrix(imageMatrix);
			}
			// Updated even when nothing moved, so a pan starts without a jump.
			lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down goes on from where it is.
			int staying = event.getActionIndex() == 0 ? 1 : 0;
			lastTouch.set(event.getX(staying), event.getY(staying));
			break;
		default:
			lastTouch.set(event.getX(), event.getY());
			break;
		}
		// True keeps the rest of the gesture coming to this view.
		return true;
	}
}
