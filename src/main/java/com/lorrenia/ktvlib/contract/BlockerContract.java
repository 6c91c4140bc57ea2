/*
 * Contract for a list of KTVBlockerBean entries. Presenter, bound to View2 through BaseView, takes
 * the list, a user id to block, a loading flag and calls for more pages or a refresh. View2
 * refreshes the list and shows or hides one blocker.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.KTVBlockerBean;

import java.util.List;

public interface BlockerContract {
    interface Presenter extends BaseView<View2> {
        void showBlockers(List<KTVBlockerBean> beans);

        /**
         * Identifies the user by a numeric id rather than by a KTVBlockerBean.
         */
        void blockUser(int userId);

        void setLoading(boolean hasMore);

        void loadMore();

        void refresh();
    }

    interface View2 extends BasePresenter {
        void refreshBlockers();

        void showBlocker(KTVBlockerBean bean);

        void hideBlocker();
    }
}
