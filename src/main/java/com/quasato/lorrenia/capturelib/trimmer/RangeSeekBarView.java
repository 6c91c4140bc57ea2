/*
 * Draws a two-thumb range selector: a shaded area outside the chosen span, a line along the top
 * and bottom edges between the thumbs, and the two thumb bitmaps. onSizeChanged must run first,
 * because it builds the thumbs list that every drawing, touch and positioning method reads. Touch
 * drags, setPixelOffset and animateTo all change thumb positions. Each then refreshes the shadow
 * and line rects, recomputes thumb values and invalidates. Listeners hear onCreate on each resize
 * and onSeekStart, onSeek and onSeekStop during drags, while animated moves update values without
 * notifying anyone.
 */
package com.quasato.lorrenia.capturelib.trimmer;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.storage.CaptureUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class RangeSeekBarView extends View {

    /**
     * Height in pixels of both framing lines; it also sets how far the bottom line starts above
     * the view's bottom edge.
     */
    private static final int lineThickness = CaptureUtils.INSTANCE.dp2px(2);

    /**
     * Smallest gap in pixels kept between a view edge and the nearest thumb during drags and
     * setPixelOffset; it is also the padding handed to Thumb.initThumbs.
     */
    private static final int thumbPadding = CaptureUtils.INSTANCE.dp2px(13);

    private List<Thumb> thumbs;
    private int viewWidth;
    private int viewHeight;
    private int thumbWidth;
    /**
     * Index of the thumb being dragged, or -1 after an ACTION_DOWN that hit no thumb, in which
     * case the following move and up events are refused.
     */
    private int selectedThumb = 0;
    private int leftThumbRes = 0;
    private int rightThumbRes = 0;
    private int lineColor = ResourceUtils.getColor(R.color.capturelib_top_bottom);
    private boolean hasUnselectShadow = true;
    private int shadowColor = ResourceUtils.getColor(R.color.capturelib_shadow_color);

    private final Paint thumbPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private Rect topLineRect = new Rect();
    private Rect bottomLineRect = new Rect();
    private Rect leftShadowRect = new Rect();
    private Rect rightShadowRect = new Rect();

    /**
     * Listener that will receive notifications every time the range changes
     */
    private List<RangeSeekBarListener> listeners;

    /**
     * Gap between the two thumb values right after layout; setPixelOffset measures its requested
     * offset against it.
     */
    private int initialRange;

    /**
     * The minimum pixel distance that the user can leave between the two thumbs.
     */
    private int pixelRangeMin;

    /**
     * Always equal to thumbPadding here and exposed through getPaddingLeftOrRight.
     */
    private int sidePadding = thumbPadding;

    /**
     * Kept so that a new animateTo call can cancel an animation still running.
     */
    private ValueAnimator animator;

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes and sets up the paints.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Each attribute falls back to the color, flag or drawable given here when the layout
        // leaves it unset; the array is recycled before any paint is configured.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBarView);
        lineColor = ta.getColor(R.styleable.RangeSeekBarView_capturelib_top_or_bottom_line_color, ResourceUtils.getColor(R.color.capturelib_top_bottom));
        hasUnselectShadow = ta.getBoolean(R.styleable.RangeSeekBarView_capturelib_has_unselect_shadow, true);
        shadowColor = ta.getColor(R.styleable.RangeSeekBarView_capturelib_unselect_shadow_color, ResourceUtils.getColor(R.color.capturelib_shadow_color));
        leftThumbRes = ta.getResourceId(R.styleable.RangeSeekBarView_capturelib_thumb_left, R.drawable.capturelib_video_trim_handle_start);
        rightThumbRes = ta.getResourceId(R.styleable.RangeSeekBarView_capturelib_thumb_right, R.drawable.capturelib_video_trim_handle_end);
        ta.recycle();
        setFocusable(true);
        setFocusableInTouchMode(true);

        linePaint.setFilterBitmap(true);
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);

        shadowPaint.setFilterBitmap(true);
        shadowPaint.setDither(true);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);

        thumbPaint.setFilterBitmap(true);
        thumbPaint.setDither(true);
        thumbPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Thumbs are rebuilt from the drawables on every size change, so any earlier drag or
        // animated position is replaced by the layout Thumb.initThumbs produces.
        thumbs = Thumb.initThumbs(getResources(), viewWidth, thumbPadding, leftThumbRes, rightThumbRes);
        thumbWidth = Thumb.getThumbWidth(thumbs);
        // Only listeners added before this point receive onCreate, since addListener does not
        // replay it.
        dispatchRange(this, thumbs.get(0).getValue(), thumbs.get(1).getValue(), thumbWidth);
        initialRange = thumbs.get(1).getValue() - thumbs.get(0).getValue();
        // The minimum distance defaults to the starting gap, so until setPixelRangeMin lowers it a
        // drag keeps at least that many pixels between the left thumb's right edge and the right
        // thumb's left edge.
        this.pixelRangeMin = this.initialRange;
        updateShadowRects();
        updateLineRects();
    }

    /**
     * Both lines run from the left thumb's right edge to the right thumb's left edge, one at the
     * top and one lineThickness high at the bottom, so they frame only the selected span.
     */
    private void updateLineRects() {
        topLineRect.set(thumbs.get(0).getPosition() + thumbWidth, 0, thumbs.get(1).getPosition(), lineThickness);
        bottomLineRect.set(thumbs.get(0).getPosition() + thumbWidth, viewHeight - lineThickness, thumbs.get(1).getPosition(), viewHeight);
    }

    /**
     * Shadows cover the view's left edge through the left thumb and the right thumb's left edge
     * through the view's right edge; the thumbs are painted over them.
     */
    private void updateShadowRects() {
        leftShadowRect.set(0, 0, thumbs.get(0).getPosition() + thumbWidth, viewHeight);
        rightShadowRect.set(thumbs.get(1).getPosition(), 0, viewWidth, viewHeight);
    }

    public int getPaddingLeftOrRight() {
        return sidePadding;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: shadows, then lines, then thumbs, so the thumb bitmaps stay visible on
        // top of both.
        if (hasUnselectShadow) {
            drawShadows(canvas);
        }
        drawLines(canvas);
        drawThumbs(canvas);
    }

    private void drawShadows(Canvas canvas) {
        canvas.drawRect(leftShadowRect, shadowPaint);
        canvas.drawRect(rightShadowRect, shadowPaint);
    }

    private void drawThumbs(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            for (Thumb thumb : thumbs) {
                // Each thumb is drawn at the top edge (y = 0) with its left edge at the stored
                // position.
                canvas.drawBitmap(thumb.getBitmap(), thumb.getPosition(), 0, thumbPaint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        canvas.drawRect(topLineRect, linePaint);
        canvas.drawRect(bottomLineRect, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float coordinate = event.getX();
        float coordinateY = event.getY();
        Thumb thumb;
        Thumb otherThumb;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first thumb whose left edge lies within two thumb widths of the touch is
                // chosen, so when thumbs are close the one earlier in the list wins.
                selectedThumb = getClosestThumbIndex(coordinate);
                if (selectedThumb == -1) {
                    return false;
                }
                thumb = thumbs.get(selectedThumb);
                thumb.setLastTouchX(coordinate);
                thumb.setLastTouchY(coordinateY);
                dispatchStart(this, selectedThumb, thumb.getValue());
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == -1) {
                    return false;
                }
                thumb = thumbs.get(selectedThumb);
                otherThumb = thumbs.get(selectedThumb == 0 ? 1 : 0);
                float left = thumb.getPosition();
                // The change since the last event is added to the current position, so the thumb
                // keeps its offset under the finger instead of jumping to it.
                float xPoint = left + (coordinate - thumb.getLastTouchX());
                // Keep the thumb inside the view and at least pixelRangeMin away from the other thumb
                if (selectedThumb == 0) {
                    // Example: with thumbWidth 30, pixelRangeMin 100 and the right thumb at 500,
                    // the left thumb is held between thumbPadding and 370; if the bounds cross,
                    // the upper one wins.
                    xPoint = Math.min(Math.max(thumbPadding, xPoint), otherThumb.getPosition() - pixelRangeMin - thumbWidth);
                } else {
                    // Here the lower bound is applied last, so when both limits cannot hold, the
                    // gap to the left thumb is kept even if the thumb passes viewWidth -
                    // thumbPadding - thumbWidth.
                    xPoint = Math.max(Math.min(viewWidth - thumbPadding - thumbWidth, xPoint), otherThumb.getPosition() + thumbWidth + pixelRangeMin);
                }
                setThumbPosition(selectedThumb, (int) xPoint);
                // The last touch is updated after clamping, so motion lost against a limit is not
                // replayed when the finger turns back.
                thumb.setLastTouchX(coordinate);
                thumb.setLastTouchY(coordinateY);
                break;
            case MotionEvent.ACTION_UP:
                if (selectedThumb == -1) {
                    return false;
                }
                thumb = thumbs.get(selectedThumb);
                dispatchStop(this, selectedThumb, thumb.getValue());
                break;
            // Other actions, ACTION_CANCEL included, return false and send no stop event.
            default:
                return false;
        }
        return true;
    }

    /**
     * Overrides the default set in onSizeChanged; the next size change resets it to the initial
     * gap.
     */
    public void setPixelRangeMin(int pixelRangeMin) {
        this.pixelRangeMin = pixelRangeMin;
    }


    /**
     * Thumb 0 reports its right edge and thumb 1 its left edge, so the two values bound the span
     * between the thumbs; a left thumb at 40 with width 30 gives 70.
     */
    private int offsetForThumb(int index, int coordinates, int offset) {
        return index == 0 ? coordinates + offset : coordinates;
    }

    /**
     * Recomputes a thumb's value from its position; an index beyond the list is ignored, and
     * listeners get onSeek only when notify is true.
     */
    private void updateThumb(int offsetId, boolean notify) {
        if (offsetId < thumbs.size()) {
            if (!thumbs.isEmpty()) {
                Thumb thumb = thumbs.get(offsetId);
                int offset = offsetForThumb(offsetId, thumb.getPosition(), thumb.getWidth());
                thumb.setValue(offset);
                if (notify) {
                    dispatchMove(this, offsetId, thumb.getValue());
                }
            }
        }
    }

    private void setThumbPosition(int index, int coordinates) {
        Logger.debug(index + "位置游标移动到了： " + coordinates);
        Thumb thumb = thumbs.get(index);
        thumb.setPosition(coordinates);
        updateShadowRects();
        updateLineRects();
        updateThumb(index, true);
        invalidate();
    }

    /**
     * Returns the index stored in the thumb rather than the loop counter, or -1 when the list is
     * empty or no thumb is within 2 × thumbWidth of the touch.
     */
    private int getClosestThumbIndex(float coordinate) {
        int index = -1;
        if (thumbs.isEmpty()) {
            return index;
        }
        for (int i = 0; i < thumbs.size(); i++) {
            float thumbCoordinates = thumbs.get(i).getPosition();
            Logger2.info("trimmer_log", "getClosestThumb coordinate:" + coordinate + ", tcoordinate:" + thumbCoordinates
                    + ", mThumbWidth:" + thumbWidth);
            if (Math.abs(thumbCoordinates - coordinate) <= thumbWidth * 2) {
                index = thumbs.get(i).getIndex();
                break;
            }
        }
        Logger.debug("ClosestThumbIndex:" + index);
        return index;
    }

    /**
     * The list is created on first use; adding the same listener twice makes it receive each event
     * twice.
     */
    public void addListener(RangeSeekBarListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    private void dispatchRange(RangeSeekBarView slider, int thumb1, int thumb2, int thumbWidth) {
        if (listeners == null) {
            return;
        }

        for (RangeSeekBarListener listener : listeners) {
            listener.onCreate(slider, thumb1, thumb2, thumbWidth);
        }
    }

    private void dispatchMove(RangeSeekBarView slider, int index, int pixelOffset) {
        if (listeners == null) {
            return;
        }

        for (RangeSeekBarListener listener : listeners) {
            listener.onSeek(slider, index, pixelOffset);
        }
    }

    private void dispatchStart(RangeSeekBarView slider, int index, int pixelOffset) {
        if (listeners == null) {
            return;
        }

        for (RangeSeekBarListener listener : listeners) {
            listener.onSeekStart(slider, index, pixelOffset);
        }
    }

    private void dispatchStop(RangeSeekBarView slider, int index, int pixelOffset) {
        if (listeners == null) {
            return;
        }

        for (RangeSeekBarListener listener : listeners) {
            listener.onSeekStop(slider, index, pixelOffset);
        }
    }

    /**
     * Moves one thumb by initialRange minus pixelOffset, relative to its current position: in
     * left-to-right layout the right thumb moves left. Example: initialRange 600, pixelOffset 400
     * and right thumb at 700 give 500, then clamped so the lower bound (left position + thumbWidth
     * + pixelRangeMin) wins over the upper one.
     */
    public void setPixelOffset(int pixelOffset, boolean notify) {
        int thumb2Pos;
        int index;
        if (ResourceUtils.isRtl()) {
            thumb2Pos = this.thumbs.get(0).getPosition() + (this.initialRange - pixelOffset);
            int max = this.thumbs.get(1).getPosition() - pixelRangeMin - thumbWidth;
            // In right-to-left layout thumb 0 moves right instead, held between thumbPadding and
            // the other thumb minus pixelRangeMin and thumbWidth, with the upper bound winning if
            // they cross.
            thumb2Pos = Math.min(Math.max(thumbPadding, thumb2Pos), max);
            index = 0;
        } else {
            thumb2Pos = this.thumbs.get(1).getPosition() - (this.initialRange - pixelOffset);
            int max = viewWidth - thumbPadding - thumbWidth;
            thumb2Pos = Math.max(Math.min(max, thumb2Pos), this.thumbs.get(0).getPosition() + thumbWidth + pixelRangeMin);
            index = 1;
        }
        this.thumbs.get(index).setPosition(thumb2Pos);
        updateShadowRects();
        updateLineRects();
        updateThumb(index, notify);
        invalidate();
    }

    /**
     * Returns start and end thumb positions centred in the view for the given pixel span.
     */
    public Pair<Integer, Integer> getPixelRange(int pixelRangeMax) {
        // Example, left-to-right, width 1080, span 600, thumbWidth 30: middle 540, start 210, end
        // 840, so the left thumb's right edge (240) and the right thumb's left edge (840) are
        // exactly 600 apart; right-to-left swaps the two.
        int middle = viewWidth / 2;
        int startPos;
        int endPos;
        if (ResourceUtils.isRtl()) {
            startPos = middle + pixelRangeMax / 2;
            endPos = middle - pixelRangeMax / 2 - thumbWidth;
        } else {
            startPos = middle - pixelRangeMax / 2 - thumbWidth;
            endPos = middle + pixelRangeMax / 2;
        }
        Logger.debug("setPixelRange:" + middle + "<--->" + startPos + "<--->" + endPos);
        return new Pair<>(startPos, endPos);
    }

    /**
     * In right-to-left layout startPos belongs to thumb 1 and endPos to thumb 0, the same mapping
     * applyPositions uses, so a pair from getPixelRange can be passed straight in.
     */
    public void animateTo(int startPos, int endPos) {
        if (animator != null) {
            animator.cancel();
        }

        int currentMin;
        int currentMax;
        if (ResourceUtils.isRtl()) {
            currentMin = this.thumbs.get(1).getPosition();
            currentMax = this.thumbs.get(0).getPosition();
        } else {
            currentMin = this.thumbs.get(0).getPosition();
            currentMax = this.thumbs.get(1).getPosition();
        }

        PropertyValuesHolder leftIntHolder = PropertyValuesHolder.ofInt("startPos", currentMin, startPos);
        PropertyValuesHolder rightIntHolder = PropertyValuesHolder.ofInt("endPos", currentMax, endPos);
        animator = ValueAnimator.ofPropertyValuesHolder(leftIntHolder, rightIntHolder);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Runs 150 ms with ease-in-out; each frame hands both interpolated positions to
        // onAnimatedValue.
        animator.setDuration(150);
        animator.addUpdateListener(valueAnimator -> onAnimatedValue(valueAnimator));
        if (animator != null) {
            animator.start();
        }
    }

    private void onAnimatedValue(ValueAnimator valueAnimator) {
        int currentStart = (int)valueAnimator.getAnimatedValue("startPos");
        int currentEnd = (int)valueAnimator.getAnimatedValue("endPos");

        applyPositions(currentStart, currentEnd);
    }

    /**
     * Animated positions skip the clamps used by drags and setPixelOffset, and values are
     * refreshed without onSeek so listeners are not called each frame.
     */
    private void applyPositions(int startPos, int endPos) {
        if (ResourceUtils.isRtl()) {
            this.thumbs.get(1).setPosition(startPos);
            this.thumbs.get(0).setPosition(endPos);
        } else {
            this.thumbs.get(0).setPosition(startPos);
            this.thumbs.get(1).setPosition(endPos);
        }
        updateShadowRects();
        updateLineRects();
        updateThumb(0, false);
        updateThumb(1, false);
        invalidate();
    }

}
