/*
 * Binds the hot comments header by showing the item's comment count as a plural string in tvNum,
 * and hides tvNum when that count is zero or less.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.comment.bean.HotCommentTitleBean;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

/**
 * 类描述: 详情中评论标题
 */
public class HotCommentTitleViewBinder extends ItemViewBinder<HotCommentTitleBean, HotCommentTitleViewBinder.CommentTitleHolder> {

    @NonNull
    @Override
    protected CommentTitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_detail_hot_comment_title, parent, false);
        return new CommentTitleHolder(layout);
    }

    @Override
    protected void onBindViewHolder(@NonNull CommentTitleHolder holder, @NonNull HotCommentTitleBean item) {
        // Example: a count of 0 or -1 hides the text, while a count of 3 shows it. Unlike the
        // regular title binder, negative counts are treated like zero here.
        if (item.getCommentCount() <= 0) {
            holder.tvNum.setVisibility(View.GONE);
        } else {
            holder.tvNum.setVisibility(View.VISIBLE);
        }
        // The text is still set when the view is hidden, and the plural form is chosen from the
        // count.
        String commentText = ResourceUtils.getQuantityString(R.plurals.comment_hot_title_item_num, item.getCommentCount());
        holder.tvNum.setText(commentText);

    }

    /**
     * tvNum is package-visible so the binding class can assign it; ButterKnife.bind fills it at
     * construction.
     */
    static class CommentTitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_num_item_play_detail_hot_comment_title)
        TextView tvNum;

        public CommentTitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
