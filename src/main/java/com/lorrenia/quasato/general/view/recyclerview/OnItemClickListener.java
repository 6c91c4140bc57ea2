package com.lorrenia.quasato.general.view.recyclerview;

import android.view.View;

/**
 * A tap on a list item: the view, its data, and what else the list passes (such as the whole
 * list and the position).
 */
public interface OnItemClickListener {
    void onItemClick(View view, Object data, Object... args);
}
