package com.lorrenia.quasato.profile.holder;

import com.lorrenia.quasato.Recording;

/**
 * Wraps one Recording; data stays null until setData is called.
 */
public class ProfileHolder {

    Recording data;

    public Recording getData() {
        return data;
    }

    public void setData(Recording data) {
        this.data = data;
    }

    /** The wrapped row of MY_RECORDINGS, as the drafts page names it. */
    public Recording getMyRecordings() {
        return data;
    }
}
