/*
 * Contract for room control. Presenter, bound to View2 through BaseView, loads data, shows a
 * notice for a room id, updates title and description, shows members with a has-next flag, saves a
 * key-value setting, sets refresh and load-more switches and shows or hides loading. View2
 * declares nothing beyond BasePresenter.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

/**
 * 房间控制合约
 */
public interface RoomControlContract {
    interface Presenter extends BaseView<View2> {
        void loadData();

        /**
         * Identifies the room by a long id passed with the notice text.
         */
        void showNotice(long roomId, String notice);

        void updateTitle(String title, String desc);

        /**
         * The boolean tells whether members remain after this batch, according to its name
         * hasNext.
         */
        void showMembers(List<Object> beans, boolean hasNext);

        /**
         * Takes two separate flags, one for refresh and one for load-more.
         */
        void applySwitches(boolean allowRefresh, boolean allowLoadMore);

        void refresh();

        /**
         * Both key and value are strings, so any typed setting must be converted by the caller.
         */
        void saveSetting(String key, String value);

        void toggleFlags(boolean noMoreLoadMore, boolean hasLoadMore);

        void showLoading();

        void hideLoading();
    }

    interface View2 extends BasePresenter {

    }
}
