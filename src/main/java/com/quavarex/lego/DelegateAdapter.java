package com.quavarex.lego;

import java.util.List;

/**
 * A {@link LegoAdapter} under the name that the list pages use.
 */
public class DelegateAdapter extends LegoAdapter {

    /** Whether a new list is diffed against the shown one (else the whole list is rebound). */
    public void setDiffUtilEnabled(boolean enabled) {
        a(enabled);
    }

    /** Adds a row kind; it is asked after those added before it. */
    public void addDelegate(LegoComponent<?, ?> delegate) {
        a(delegate);
    }

    /** Shows these items instead of the current ones. */
    public void setItems(List<?> items) {
        b(items);
    }
}
