/*
 * Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout, not served by the registry):
 * one tab of a CommonTabLayout, its title and its two icons (selected, unselected; 0 for none).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
