package com.lorrenia.recorder.recorderlib.ui.intonation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs;

/**
 * One note of the pitch view: when it is sung (start and duration, in seconds) and how high
 * (cents). Built for a view of a given size, a block also knows where it is drawn: it moves from
 * the right edge to the left at spanPx pixels a second, so that its start reaches the cursor line
 * (a sixth of the width) at its start time; its height maps the pitch into the view's range.
 * The part already sung (its progress) is filled in the primary style, the rest in the secondary
 * one.
 */
public class IntonationBlock {
    /** A note not (yet) sung along: the view's neutral colour. */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_RED = 1;
    public static final int STYLE_BLUE = 2;
    public static final int STYLE_GREEN = 3;
    /** The colour of a sung note near the song's pitch (the green of STYLE_GREEN). */
    public static final int NEAR_STANDARD_COLOR = 0xFF69F0AE;

    private double startTime;
    private float duration;
    private int cents;

    private int viewWidth;
    private int viewHeight;
    private int minCents;
    private int maxCents;
    private int spanPx;
    private int offsetX;

    private int primaryStyle = STYLE_DEFAULT;
    private int secondaryStyle = STYLE_DEFAULT;
    private int defaultPrimaryStyle = STYLE_DEFAULT;
    private int defaultSecondaryStyle = STYLE_DEFAULT;
    /** How much of the block is sung, from 0 to 1. */
    private float progress;
    private int progressStyle = STYLE_DEFAULT;

    private final RectF rect = new RectF();
    private int color;
    private int secondaryColor;

    /** A note as read from the song (times and pitch only). */
    public IntonationBlock() {
    }

    /** The note of source placed in a view of this size and pitch range, in the default styles. */
    public IntonationBlock(int viewWidth, int viewHeight, int minCents, int maxCents, int spanPx, IntonationBlock source) {
        this(viewWidth, viewHeight, minCents, maxCents, spanPx, source, STYLE_DEFAULT, STYLE_DEFAULT);
    }

    public IntonationBlock(int viewWidth, int viewHeight, int minCents, int maxCents, int spanPx, IntonationBlock source,
                           int defaultPrimaryStyle, int defaultSecondaryStyle) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.minCents = minCents;
        this.maxCents = maxCents;
        this.spanPx = spanPx;
        this.startTime = source.startTime;
        this.duration = source.duration;
        this.cents = source.cents;
        this.defaultPrimaryStyle = defaultPrimaryStyle;
        this.defaultSecondaryStyle = defaultSecondaryStyle;
        this.primaryStyle = defaultPrimaryStyle;
        this.secondaryStyle = defaultSecondaryStyle;
        this.offsetX = viewWidth;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public void setCents(int cents) {
        this.cents = cents;
    }

    public int getCents() {
        return cents;
    }

    /**
     * When the block comes in at the right edge (seconds): five sixths of the width before its
     * start reaches the cursor line.
     */
    public double getEnterTime() {
        if (spanPx <= 0) {
            return startTime;
        }
        return startTime - (viewWidth - viewWidth / 6) * 1.0d / spanPx;
    }

    /** The x of the block's start in the view. */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /** The colour that the repair page gives a sung note (NEAR_STANDARD_COLOR, or red off pitch). */
    public void setColor(int color) {
        this.color = color;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setPrimaryStyle(int primaryStyle) {
        this.primaryStyle = primaryStyle;
    }

    public int getPrimaryStyle() {
        return primaryStyle;
    }

    public void setSecondaryStyle(int secondaryStyle) {
        this.secondaryStyle = secondaryStyle;
    }

    public int getDefaultPrimaryStyle() {
        return defaultPrimaryStyle;
    }

    public int getDefaultSecondaryStyle() {
        return defaultSecondaryStyle;
    }

    /** The block is sung up to time tms (ms) in style. */
    public void updateProgress(int style, long tms) {
        progressStyle = style;
        if (duration <= 0) {
            progress = tms >= startTime * 1000 ? 1f : 0f;
            return;
        }
        float p = (float) ((tms - startTime * 1000) / (duration * 1000d));
        progress = Math.max(0f, Math.min(1f, p));
    }

    public void resetProgress() {
        progress = 0f;
        progressStyle = defaultPrimaryStyle;
    }

    /**
     * Draws the block as a bar at its place: the sung part in the progress style, the rest in the
     * secondary style (the primary one when nothing is sung yet).
     */
    public void draw(Canvas canvas, Paint paint, Context context) {
        if (viewHeight <= 0 || maxCents <= minCents - 8) {
            return;
        }
        float barHeight = 4 * Resources.getSystem().getDisplayMetrics().density;
        // The same pitch-to-height mapping as the view's cursor (RecordDialogs.computeOffset).
        float top = RecordDialogs.computeOffset(cents, viewHeight, minCents, maxCents) - barHeight / 2;
        top = Math.max(0f, Math.min(viewHeight - barHeight, top));
        float left = offsetX;
        float width = duration * spanPx;
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        float sungRight = left + width * progress;
        if (progress > 0f) {
            paint.setColor(colorOf(progressStyle));
            rect.set(left, top, sungRight, top + barHeight);
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);
        }
        if (progress < 1f) {
            paint.setColor(colorOf(progress > 0f ? secondaryStyle : primaryStyle));
            rect.set(sungRight, top, left + width, top + barHeight);
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);
        }
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }

    private static int colorOf(int style) {
        switch (style) {
            case STYLE_RED:
                return ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_red);
            case STYLE_BLUE:
                return ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_blue);
            case STYLE_GREEN:
                return ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_green);
            default:
                return ResourceUtils.getColor(R.color.recorderlib_intonation_block_default);
        }
    }
}
