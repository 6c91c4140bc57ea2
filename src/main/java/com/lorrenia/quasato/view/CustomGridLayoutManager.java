package com.lorrenia.quasato.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid that the list pages lay their cards out in.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
