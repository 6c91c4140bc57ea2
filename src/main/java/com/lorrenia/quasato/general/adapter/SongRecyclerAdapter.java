package com.lorrenia.quasato.general.adapter;

import android.content.Context;

import java.util.List;

/**
 * The adapter of the song lists.
 */
public abstract class SongRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public SongRecyclerAdapter(Context context) {
        super(context);
    }

    /** Shows these songs instead (null: none). */
    public void setItems(List<T> items) {
        setData(items);
    }
}
