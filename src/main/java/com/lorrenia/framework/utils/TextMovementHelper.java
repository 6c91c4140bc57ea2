package com.lorrenia.framework.utils;

import android.text.method.LinkMovementMethod;

/**
 * The movement method of texts with tappable parts (links, clickable spans): one shared instance.
 */
public class TextMovementHelper extends LinkMovementMethod {

    private static TextMovementHelper instance;

    public static TextMovementHelper getInstance() {
        if (instance == null) {
            instance = new TextMovementHelper();
        }
        return instance;
    }
}
