package com.lorrenia.quasato.comment;

import com.lorrenia.quasato.comment.bean.CommentItemBean;

/**
 * What a comment row reports: taps on the row, the author's avatar and name, the reply button
 * and the like button. A page that has no reply button or long-press menu keeps the no-op
 * defaults.
 */
public interface CommentActionListener {
    void onItemClick(CommentItemBean bean);

    default void onItemLongClick(CommentItemBean bean) {
    }

    default void onReplyClick(CommentItemBean bean) {
    }

    void onAvatarClick(CommentItemBean bean);

    void onNameClick(CommentItemBean bean);

    void onLikeClick(CommentItemBean bean, int position);
}
