package com.lorrenia.quasato.comment;

import com.lorrenia.framework.fragment.BasePresenter;

import java.util.List;

/**
 * The comment list of one recording or picture: the presenter that loads, pages, likes, replies to
 * and deletes comments, and the listener (the page that shows them) that it tells what to draw.
 */
public interface CommentContract {

    interface CommentPresenter extends BasePresenter {
        void start();

        void loadComments();
    }

    /**
     * T is the comment row's model. Hot comments and the newest comments are two lists; a comment
     * may stand in both.
     */
    interface CommentListener<T> {
        void showComments(List<T> hotComments, List<T> comments);

        /** The next page of the newest comments (null or empty when there was none). */
        void showMoreComments(List<T> comments);

        void showHasMore(boolean hasMore);

        void showCommentsClosed();

        void showCommentsError();

        void onLoadFinished();

        /** A comment posted here, put first in the newest list. */
        void insertComment(T comment);

        /** The server's answer for a comment sent before (matched by its fake id), or a row to redraw. */
        void updateComment(T comment);

        /** Sending the comment failed: the row offers a resend with the message. */
        void retryComment(T comment, String errorMessage);

        /** Either argument is null when that list held no copy of the removed comment. */
        void onCommentRemoved(T hotComment, T comment);

        void showCommentMenu(boolean isMine, boolean isOwner);

        void refreshComment(int position);

        void updateLikeState(T comment);

        void showLikeFailed();

        void showNetworkError();
    }
}
