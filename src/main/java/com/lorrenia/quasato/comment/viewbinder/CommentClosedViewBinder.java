/*
 * Supplies the list row that the detail screen's comment section shows when comments are closed,
 * bound to CommentClosedBean items. The row is a fixed inflated layout, and binding sets nothing
 * from the bean, so every such row looks the same.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.comment.bean.CommentClosedBean;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

/**
 * 类描述: 详情中评论关闭标题
 */
public class CommentClosedViewBinder extends ItemViewBinder<CommentClosedBean, CommentClosedViewBinder.CommentClosedHolder> {

    @NonNull
    @Override
    protected CommentClosedHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent is
        // passed only so the layout's params are resolved against it.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_detail_comment_closed, parent, false);
        return new CommentClosedHolder(layout);
    }

    @Override
    protected void onBindViewHolder(@NonNull CommentClosedHolder holder, @NonNull CommentClosedBean item) {
    }

    static class CommentClosedHolder extends RecyclerView.ViewHolder {
        public CommentClosedHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
