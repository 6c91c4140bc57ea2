/*
 * Registers a CommentViewBinder through the inherited method a when the adapter is constructed.
 */
package com.lorrenia.quasato.playdetail.adapter;

import com.quavarex.lego.c_2;

public class CommentAdapter extends c_2 {

    public CommentAdapter() {
        this.a(new CommentViewBinder());
    }
}
