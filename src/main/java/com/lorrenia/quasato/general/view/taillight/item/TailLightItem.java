package com.lorrenia.quasato.general.view.taillight.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.quasato.general.view.taillight.TailLightCallback;

/**
 * A badge shown after a user's name (level, VIP, noble, family...): its kind, its priority
 * (higher shows first) and its view.
 */
public interface TailLightItem {

    int TYPE_USER_LEVEL = 1;

    int TYPE_IDENTITY = 2;

    int getType();

    int getPriority();

    View createView(LayoutInflater inflater, ViewGroup parent);

    /** Told once the view is added; may be null. */
    TailLightCallback getCallback();

    /** Whether a badge shows may hang on a state read when it is shown (live rooms' roles); others ignore it. */
    default void setCondition(Condition condition) {
    }

    interface Condition {
        boolean isMet();
    }
}
