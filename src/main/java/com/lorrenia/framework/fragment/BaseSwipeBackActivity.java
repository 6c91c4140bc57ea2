package com.lorrenia.framework.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A screen that the user closes by swiping it away to the right from its left edge: the content
 * follows the finger, and a swipe past a third of the width (or a fling to the right) finishes
 * the activity; a shorter one slides the content back.
 */
public class BaseSwipeBackActivity extends BaseActivity {

    /** Share of the width, from the left, where a swipe may start. */
    private static final float EDGE_FRACTION = 0.1f;

    private float downX;
    private float downY;
    private long downTime;
    private boolean tracking;
    private boolean swiping;

    /**
     * Whether the swipe closes this screen now; a subclass turns it off (say, while the user
     * zooms a picture).
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        if (content == null || (!tracking && !isSwipeBackEnabled())) {
            return super.dispatchTouchEvent(ev);
        }
        int width = content.getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                downTime = ev.getEventTime();
                tracking = width > 0 && downX <= width * EDGE_FRACTION;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = ev.getRawX() - downX;
                    float dy = ev.getRawY() - downY;
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    if (!swiping && dx > slop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (!swiping && Math.abs(dy) > slop) {
                        tracking = false;
                    }
                    if (swiping) {
                        content.setTranslationX(Math.max(0f, dx));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    float dx = ev.getRawX() - downX;
                    long duration = Math.max(1L, ev.getEventTime() - downTime);
                    boolean fling = dx / duration > 1f;
                    tracking = false;
                    swiping = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (dx > width / 3f || fling)) {
                        content.animate().translationX(width).setDuration(150)
                                .withEndAction(this::finishSwipe).start();
                    } else {
                        content.animate().translationX(0f).setDuration(150).start();
                    }
                    return true;
                }
                tracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void finishSwipe() {
        finish();
        overridePendingTransition(0, 0);
    }
}
