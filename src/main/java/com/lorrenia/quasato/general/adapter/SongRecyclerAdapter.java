package com.lorrenia.quasato.general.adapter;

import android.content.Context;

/**
 * The adapter of the song lists.
 */
public abstract class SongRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public SongRecyclerAdapter(Context context) {
        super(context);
    }
}
