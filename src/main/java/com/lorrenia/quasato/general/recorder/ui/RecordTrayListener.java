package com.lorrenia.quasato.general.recorder.ui;

/**
 * The recorder's preview hears the repair level picked in its trays and pages through this.
 */
public interface RecordTrayListener {

    /**
     * level 1 to 3; isFinal is true when the user settled on it (finished), false while only
     * browsing the levels.
     */
    void onRepairLevelSelected(int level, boolean isFinal);
}
