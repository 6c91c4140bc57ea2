package com.lorrenia.quasato.general.view.recyclerview;

/**
 * Told the distance (px) a list has scrolled from its top.
 */
public interface ScrollCallback {
    void onScrollChanged(int scrollY);
}
