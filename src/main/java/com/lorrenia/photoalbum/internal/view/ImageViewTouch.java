/*
 * The view draws its drawable through drawMatrix, which is baseMatrix followed by userMatrix.
 * resetMatrix computes baseMatrix from the display type, the view size and the drawable size, and
 * clears any user zoom. It runs on a new drawable, on a size change and on a display-type change.
 * Gestures change only userMatrix and userScale: pinch and double tap go through zoomBy, and a
 * drag translates the picture once it is zoomed. Every change then passes through applyMatrix.
 * userScale, kept between 1 and 4, decides whether dragging is allowed, whether the parent may
 * intercept touches, and what onSwipe reports.
 */
package com.lorrenia.photoalbum.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that the user can zoom (pinch, or double tap) and, once zoomed, drag. A single tap is
 * reported; so is, after each zoom, whether the picture is back at its laid-out size (so that a
 * swipe on the page may close it).
 */
public class ImageViewTouch extends ImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnSwipeListener {
        /**
         * @param canSwipeExit the picture is at its laid-out size, not zoomed in
         */
        void onSwipe(boolean canSwipeExit);
    }

    /**
     * This is the upper bound that zoomBy clamps userScale to, with 1 as the lower bound.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * A double tap toggles between 1 and this scale.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ImageViewDisplayTypes.DisplayType displayType = ImageViewDisplayTypes.DisplayType.NONE;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds the user's zoom and pan, applied after baseMatrix. It is emptied whenever the scale
     * returns to 1 or the layout is recomputed.
     */
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * This is the zoom on top of baseMatrix. It changes only through zoomBy and resetMatrix, so it
     * stays equal to the scale held in userMatrix.
     */
    private float userScale = 1f;
    private OnSingleTapListener singleTapListener;
    private OnSwipeListener swipeListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so zoomBy
                // multiplies it into userScale step by step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The swipe state is reported once, when the pinch ends, not on every step.
                notifySwipeState();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Worked example: at userScale 3 the factor is 1/3, which lands on 1; at 1 the
                // factor is 2. Any zoom above 1 counts as zoomed in.
                float target = userScale > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomBy(target / userScale, e.getX(), e.getY());
                notifySwipeState();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the laid-out size there is nothing to pan, so this listener does not consume
                // the drag.
                if (userScale <= 1f) {
                    return false;
                }
                // The distances are the previous position minus the current one, hence the
                // negation, which moves the picture with the finger.
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public ImageViewDisplayTypes.DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(ImageViewDisplayTypes.DisplayType displayType) {
        if (displayType != this.displayType) {
            this.displayType = displayType;
            resetMatrix();
        }
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * The zoom that the user added on top of the laid-out size (1: none).
     */
    public float getScale() {
        return userScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector is called first inside the ||, so it gets every event even when the
        // scale detector has already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // While zoomed in, the parent (a pager) must not take the drag.
        if (getParent() != null && userScale > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Worked example: userScale 3.5 with factor 1.5 gives 5.25, clamped to 4. The applied
        // factor is 4/3.5 ≈ 1.14, so the matrix grows only as far as the cap.
        float scale = Math.max(1f, Math.min(MAX_SCALE, userScale * factor));
        float applied = scale / userScale;
        userScale = scale;
        userMatrix.postScale(applied, applied, focusX, focusY);
        // Resetting at exactly 1 drops leftover translation and rounding drift, so the picture
        // returns to its laid-out place.
        if (userScale == 1f) {
            userMatrix.reset();
        }
        applyMatrix();
    }

    private void resetMatrix() {
        if (baseMatrix == null) {
            // Called by ImageView's constructor (android:src) before the fields are set.
            return;
        }
        userMatrix.reset();
        userScale = 1f;
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        // This is the content area inside the padding. It is 0 before layout, and then baseMatrix
        // stays the identity.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            // Worked example for FIT_TO_SCREEN: a 2000×1000 drawable in a 1000×1000 area gives
            // min(0.5, 1) = 0.5, so 1000×500 shifted down by 250. NONE keeps scale 1, so a picture
            // larger than the view gets negative offsets and is cropped on both sides.
            float scale = displayType == ImageViewDisplayTypes.DisplayType.FIT_TO_SCREEN
                    ? Math.min(viewWidth / width, viewHeight / height) : 1f;
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        }
        applyMatrix();
    }

    /**
     * Keeps a zoomed picture over the view: no empty band where the picture could cover it.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies userMatrix after baseMatrix, so the user's zoom focus and pan are in
        // view coordinates.
        drawMatrix.postConcat(userMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            // Each axis is corrected on its own, against the full view width and height.
            float dx = correction(bounds.left, bounds.right, getWidth());
            float dy = correction(bounds.top, bounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The correction is also written into userMatrix, so the next gesture starts from
                // the corrected position rather than jumping back.
                userMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Worked example where the picture is shorter than the view: start 100, end 600, size 1000
     * gives (1000 − 500) / 2 − 100 = 150, which centres it. When it is longer, a gap is closed:
     * start 50 gives −50, and end 900 gives +100. Otherwise the result is 0.
     */
    private static float correction(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void notifySwipeState() {
        if (swipeListener != null) {
            // true means the picture is back at its laid-out size.
            swipeListener.onSwipe(userScale <= 1f);
        }
    }
}
