package com.lorrenia.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content fades out at its top and bottom edges (say, the lines of lyrics that
 * scroll in and out), over a band of 24dp.
 */
public class FadingEdgeLayout extends FrameLayout {

    private static final float EDGE_DP = 24f;

    public FadingEdgeLayout(Context context) {
        this(context, null);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(Math.round(EDGE_DP * context.getResources().getDisplayMetrics().density));
        // The fading edges are drawn in View.draw, which a layout that draws nothing skips.
        setWillNotDraw(false);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1f;
    }
}
