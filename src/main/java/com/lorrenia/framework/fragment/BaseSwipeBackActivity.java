package com.lorrenia.framework.fragment;

import android.os.Bundle;

import com.quavarex.swipeback.SwipeBackManager;

/**
 * A screen that the user closes by swiping it away from its left edge (the app's swipe-back,
 * SwipeBackManager), while isSwipeBackEnabled says so.
 */
public class BaseSwipeBackActivity extends BaseActivity {

    /**
     * Whether the swipe closes this screen; read once its content is set.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackManager.getInstance().attach(this, isSwipeBackEnabled());
    }
}
