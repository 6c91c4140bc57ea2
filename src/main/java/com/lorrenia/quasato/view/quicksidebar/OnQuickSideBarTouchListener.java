package com.lorrenia.quasato.view.quicksidebar;

/** Hears a QuickSideBarView: the letter under the finger, and when the touch starts and ends. */
public interface OnQuickSideBarTouchListener {

    void onTouchingLetterChanged(String letter, int letterColor, float letterSize);

    void onTouchStateChanged(boolean touch);
}
