/*
 * Draws a progress ring with its value as a percentage in the middle. updateProgress clamps the
 * target and either sets it at once or animates to it over 300 ms. Each frame goes through
 * setProgress, which stores the value, asks for a redraw and tells the listener.
 */
package com.lorrenia.quasato.general.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorrenia.quasato.general.R;

/**
 * A ring that fills clockwise with the progress (0 to 100) and shows it as a percentage in the
 * middle. The listener hears each change and the moment it reaches 100.
 */
public class RoundProgressBar extends View {

    public interface ProgressListener {
        void onProgressChanged(int progress, int max);

        void onProgressFinished();
    }

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ProgressListener listener;
    private ValueAnimator animator;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = getResources().getDimension(R.dimen.general_round_progress_stroke);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.general_progress_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.general_progress));
        textPaint.setColor(ContextCompat.getColor(context, R.color.general_progress));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.general_round_progress_text));
    }

    public void setRoundProgressBarListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves to the progress (clamped to 0..100), gradually when animate is true.
     */
    public void updateProgress(int target, boolean animate) {
        int value = Math.max(0, Math.min(MAX, target));
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            setProgress(value);
            return;
        }
        // Starts from the stored progress, so a new target set while an earlier animation stands
        // at 55 animates on from 55, not from that animation's start.
        animator = ValueAnimator.ofInt(progress, value);
        animator.setDuration(300);
        animator.addUpdateListener(a -> setProgress((Integer) a.getAnimatedValue()));
        animator.start();
    }

    /** Sets the progress as it is (no animation); from any thread (the save overlay's timer sets it). */
    public void setProgress(int value) {
        // An unchanged value does nothing, so animation frames that repeat a value don't reach the
        // listener again. onProgressFinished fires each time the progress arrives at 100 from
        // another value.
        if (value == progress) {
            return;
        }
        progress = value;
        // postInvalidate lets callers off the UI thread ask for a redraw; the listener is called
        // on the caller's own thread.
        postInvalidate();
        if (listener != null) {
            listener.onProgressChanged(progress, MAX);
            if (progress == MAX) {
                listener.onProgressFinished();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the ring stays inside the padding; a view that is not
        // square draws an ellipse.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, ringPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise in proportion: progress 25 sweeps
        // 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
        // Moves the baseline so the text's middle lies on the centre: with ascent -30 and descent
        // 8, the baseline sits 11 below centerY.
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", oval.centerX(), y, textPaint);
    }
}
