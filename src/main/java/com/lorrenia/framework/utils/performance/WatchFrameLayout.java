/*
 * A listener set with setOnDispatchDrawListener runs once, after the children's next draw, and is
 * then dropped; setting another listener arms it again.
 */
package com.lorrenia.framework.utils.performance;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its listener, once, when it has first drawn its children: the moment a
 * screen became visible.
 */
public class WatchFrameLayout extends FrameLayout {

    public interface OnDispatchDrawListener {
        void onDispatchDraw();
    }

    private OnDispatchDrawListener listener;

    public WatchFrameLayout(Context context) {
        super(context);
    }

    public WatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDispatchDrawListener(OnDispatchDrawListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the callback comes after the frame is already on the
        // canvas.
        super.dispatchDraw(canvas);
        OnDispatchDrawListener current = listener;
        if (current != null) {
            // The field is cleared before the call, so a redraw set off inside onDispatchDraw
            // cannot run this listener a second time.
            listener = null;
            current.onDispatchDraw();
        }
    }
}
