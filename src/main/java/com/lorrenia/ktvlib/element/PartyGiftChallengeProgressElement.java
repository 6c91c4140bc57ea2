/*
 * Builds, in code, a horizontal row of a progress bar that takes the leftover width, a score text
 * and a timer text. setProgress caps the bar at the target while the text shows the raw count, and
 * setTimer formats the remaining milliseconds.
 */
package com.lorrenia.ktvlib.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrenia.framework.utils.date.DateUtils2;

/**
 * A running gift challenge's bar: the starlight gathered of the target, and the time left.
 */
public class PartyGiftChallengeProgressElement extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView scoreView;
    private final TextView timerView;
    /**
     * Starts at 1, so the bar's max is never zero before a real target arrives.
     */
    private int target = 1;
    private int actual;

    public PartyGiftChallengeProgressElement(Context context) {
        this(context, null);
    }

    public PartyGiftChallengeProgressElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        scoreView = new TextView(context);
        timerView = new TextView(context);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(scoreView);
        addView(timerView);
    }

    /** A null target keeps the one set before. */
    public void setProgress(Integer target, int actual) {
        // Zero and negative targets are also ignored.
        if (target != null && target > 0) {
            this.target = target;
        }
        this.actual = actual;
        progressBar.setMax(this.target);
        // For example, target 100 and actual 130 fill the bar to 100 and show "130/100".
        progressBar.setProgress(Math.min(actual, this.target));
        scoreView.setText(actual + "/" + this.target);
    }

    public int getActual() {
        return actual;
    }

    /** The time left, in milliseconds. */
    public void setTimer(long remainingMs) {
        timerView.setText(DateUtils2.formatDuration(remainingMs));
    }
}
