/*
 * A FrameLayout holding the page content as its first child, which an edge swipe moves sideways.
 * onInterceptTouchEvent records where each gesture goes down and turns dragging on once the finger
 * has moved right from the edge strip. From then on the gesture is taken from the children, and
 * onTouchEvent shifts the content with translationX. On release the content animates either off to
 * the right, and the activity finishes, or back to 0. Both handlers share the fields dragging,
 * downX and downY.
 */
package com.quavarex.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag that starts at the left edge moves the content with the
 * finger, and letting go past a third of the width closes the activity (else the content slides
 * back).
 */
class SwipeBackLayout extends FrameLayout {

    private final Activity activity;
    private final int edgeSize;
    private final int touchSlop;
    private boolean enabled = true;
    private boolean dragging;
    private float downX;
    private float downY;

    SwipeBackLayout(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        float density = context.getResources().getDisplayMetrics().density;
        // The edge strip is 24 dp wide, in pixels: at density 2.0 it is 48 px.
        this.edgeSize = (int) (24 * density);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setSwipeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enabled || content() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = Math.abs(event.getY() - downY);
                // A drag needs a down inside the strip and a rightward move larger than both the
                // slop and the vertical drift. With edge 48, slop 16, a down at x 30 and a move to
                // x 60 with 10 px of drift, 30 > 16 and 30 > 10.
                if (downX <= edgeSize && dx > touchSlop && dx > dy) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (enabled && content != null && !dragging) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A down that no child took is claimed when it began in the strip, so the moves
                // that follow reach this method.
                return super.onTouchEvent(event) || downX <= edgeSize;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                onInterceptTouchEvent(event);
            }
        }
        if (!enabled || content == null || !dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so the content never slides left of where it sits.
                content.setTranslationX(Math.max(0f, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only an up past a third of the width closes the page: at 1080 px that is 360 px.
                // A cancel always slides back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() > getWidth() / 3f) {
                    content.animate().translationX(getWidth()).setDuration(150).withEndAction(() -> {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }).start();
                } else {
                    content.animate().translationX(0f).setDuration(150).start();
                }
                return true;
            default:
                return true;
        }
    }
}
