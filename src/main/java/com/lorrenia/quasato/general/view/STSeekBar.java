/*
 * Draws a filled dot on top of the ordinary seek bar at the indicator's share of max. It passes
 * touches to the seek bar only while clickableProgress is on.
 */
package com.lorrenia.quasato.general.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.lorrenia.quasato.general.R;

/**
 * A seek bar with a mark at one more progress value (the indicator, such as where the sung part
 * starts). Seeking by touch can be switched off.
 */
public class STSeekBar extends AppCompatSeekBar {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorProgress;
    private boolean clickableProgress = true;

    public STSeekBar(Context context) {
        this(context, null);
    }

    public STSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public STSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.general_progress));
    }

    /** The marked progress; 0 shows no mark. */
    public void setIndicatorProgress(int progress) {
        indicatorProgress = progress;
        invalidate();
    }

    /** Whether touches move the progress. */
    public void setClickableProgress(boolean clickable) {
        clickableProgress = clickable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touches off, returning false leaves the event unconsumed, so the progress moves
        // only from code.
        return clickableProgress && super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative indicator, or a max of 0, draws nothing, which also keeps the
        // division below from dividing by zero.
        if (indicatorProgress > 0 && getMax() > 0) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Maps the indicator onto the track between the paddings, capped at the right end:
            // width 200, left padding 20, max 1000 and indicator 250 give x = 70.
            float x = getPaddingLeft() + width * Math.min(1f, indicatorProgress / (float) getMax());
            float radius = getResources().getDimension(R.dimen.general_seek_indicator_radius);
            canvas.drawCircle(x, getHeight() / 2f, radius, indicatorPaint);
        }
    }
}
