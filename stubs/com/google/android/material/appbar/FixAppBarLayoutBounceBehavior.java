/*
 * Stand-in for the AppBarLayout "bounce fix" behaviour that the app takes from outside code in
 * Material's package (no library serves it). AppBarLayout.Behavior keeps flinging the bar after the
 * user touches it again or starts scrolling the content, so the bar jumps back: this behaviour
 * stops the bar's running fling (HeaderBehavior's package-private scroller) when a finger comes
 * down on the bar or a touch-driven nested scroll starts.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class FixAppBarLayoutBounceBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBounceBehavior() {
        super();
    }

    public FixAppBarLayoutBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopFling();
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        if (type == ViewCompat.TYPE_TOUCH) {
            stopFling();
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    private void stopFling() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }
}
