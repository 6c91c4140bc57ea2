package com.lorrenia.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A round picture (a caller's avatar) with a count ring around it: the ring's arc grows with the
 * seconds counted ({@link #setCurrentAngle}) until it closes at the full time, 30 seconds.
 */
public class TimeCircleImageView extends CircleImageView {

    private static final long FULL_TIME = 30;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private long seconds;

    public TimeCircleImageView(Context context) {
        this(context, null);
    }

    public TimeCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** The seconds counted so far. */
    public void setCurrentAngle(long seconds) {
        this.seconds = Math.max(0, Math.min(seconds, FULL_TIME));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, -90, 360f * seconds / FULL_TIME, false, ringPaint);
    }
}
