/*
 * Contract for a song list. Presenter, bound to View2 through BaseView, shows SongBean lists,
 * toggles loading, refreshes and reports whether more remain. View2 clears songs, shows a selected
 * set and submits.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.bean.SongBean;

import java.util.List;
import java.util.Set;

public interface SongContract {
    interface Presenter extends BaseView<View2> {
        void showSongs(List<SongBean> beans);

        void showLoading();

        void hideLoading();

        void onLoadFinished(boolean hasMore);

        void refresh();
    }

    interface View2 extends BasePresenter {
        void clearSongs();

        /**
         * Selection is a Set, so a SongBean equal to one already present is held once.
         */
        void showSelected(Set<SongBean> set);

        void onSubmit();
    }
}
