package com.lorrenia.framework.fragment;

/**
 * A screen that the user closes by swiping it away from its left edge (BaseActivity's swipe-back, on here).
 */
public class BaseSwipeBackActivity extends BaseActivity {

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
