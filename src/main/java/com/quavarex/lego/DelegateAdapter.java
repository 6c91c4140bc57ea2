package com.quavarex.lego;

/**
 * A {@link LegoAdapter} under the name that the list pages use.
 */
public class DelegateAdapter extends LegoAdapter {

    /** Whether a new list is diffed against the shown one (else the whole list is rebound). */
    public void setDiffUtilEnabled(boolean enabled) {
        a(enabled);
    }
}
