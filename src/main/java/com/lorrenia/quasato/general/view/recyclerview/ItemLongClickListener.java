package com.lorrenia.quasato.general.view.recyclerview;

import android.view.View;

/**
 * A list row's long press, with the row's data; true when the press is consumed.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, Object data, Object... args);
}
