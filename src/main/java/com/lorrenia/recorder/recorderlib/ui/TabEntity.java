/*
 * Holds the title given at construction and hands it to the tab layout; both icon getters return 0
 * in place of a drawable resource id.
 */
package com.lorrenia.recorder.recorderlib.ui;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab of the preview page's tray tabs.
 */
public class TabEntity implements CustomTabEntity {
    private final String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
