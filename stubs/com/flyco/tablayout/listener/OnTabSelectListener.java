/*
 * Part of the stand-in for FlycoTabLayout (com.flyco.tablayout, not served by the registry; see
 * ../SlidingTabLayout.java): told when a tab is chosen, or chosen again while it is current.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
