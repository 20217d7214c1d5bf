/*
 * Keeps one Matrix that maps the drawable's intrinsic rectangle onto the view, plus mScale, the
 * zoom relative to the fitted picture. fitImage resets both whenever the drawable or the view size
 * changes. Pinches and double taps go through zoom, which clamps the scale, while drags translate
 * the matrix directly; both paths end in keepInside, which applies the matrix. onTouchEvent gives
 * every event to both detectors and consumes it.
 */
package com.mellavex.DRP;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its picture in the view and lets the user zoom it (pinch or double tap)
 * and pan it. A single tap still reaches the click listener.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper bound of mScale relative to the fitted size; zoom keeps mScale within 1 to 4.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * A double tap from the fitted size goes to 2.5; from any scale above 1 it returns to 1.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * postScale and postTranslate keep accumulating on this matrix until fitImage replaces it with
     * a fresh fit.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * 1 means fitted; only above 1 can the picture be dragged, and only then is the parent kept
     * from intercepting touches.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // MATRIX is required for setImageMatrix to take effect; with another scale type the view
        // applies its own scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so zoom
                // multiplies it onto mScale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets GestureDetector keep following the gesture, so
                // it can report scrolls and taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onTouchEvent consumes every event, so the view's own click handling never runs.
                // This calls the click listener instead, once a double tap has been ruled out.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The factor is chosen so that the scale lands on 1 or 2.5, e.g. mScale 3 gives
                // 1/3, which lands on 1, and mScale 1 gives 2.5.
                zoom((mScale > 1f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    // distance is the previous position minus the current one, so negating it
                    // moves the picture with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can also reach this, which is why fitImage checks mMatrix for
        // null.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 until the first layout, so the fit is redone once they are known.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed, a scrolling parent must not take over the drag; at scale 1 it may still
        // intercept.
        if (mScale > 1f && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Shows the whole picture centred in the view, unzoomed. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // called from the super constructor too, before the fields are set
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        // CENTER keeps the aspect ratio, shows the whole picture and centres it on the spare axis.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Example: mScale 3.5 and factor 1.5 give 5.25, which is clamped to 4, so the factor
        // applied becomes 4 / 3.5 ≈ 1.14.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        // Scaling about the focus point keeps the spot under the fingers in place.
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    /** Centres the picture where it is smaller than the view, and keeps the view covered elsewhere. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        // The drawable's bounds are mapped through the current matrix to get its on-screen
        // rectangle.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the offset for one axis. Example with size 1000: a span of 100 to 700 fits, giving
     * 400 / 2 − 100 = 100, so it moves to 200–800; a span of 50 to 2050 gives −50; a span of −1500
     * to 500 gives +500, so it ends at 1000.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size)
            return (size - (end - start)) / 2f - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
