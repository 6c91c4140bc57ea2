/*
 * Declares the contract between a comment input view and its presenter. The view shows text,
 * hints, errors and post results. The presenter sends content and stores or returns unsent drafts.
 */
package com.lorrenia.quasato.comment.input;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

public interface CommentInputContract {
    interface View extends BaseView<Presenter> {
        void clearInput ();

        void setHint (String hint);

        void showReplyHint (String replyUsername, String parentId);

        void resetState ();

        void showError (String message);

        void onPostSuccess ();

        CharSequence getInputContent ();
    }

    interface Presenter extends BasePresenter {
        void sendComment (String content);

        void saveDraft ();

        CharSequence getDraft ();
    }
}
