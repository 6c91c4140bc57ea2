/*
 * Draws a fixed divider row for hot comments from its own layout, bound to CommentTitleBean items;
 * binding reads nothing from the item.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.comment.bean.CommentTitleBean;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

public class HotCommentDividerViewBinder extends ItemViewBinder<CommentTitleBean, RecyclerView.ViewHolder> {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_detail_comment_hot_divider, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the layout.
        return new RecyclerView.ViewHolder(layout) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull CommentTitleBean item) {

    }
}
