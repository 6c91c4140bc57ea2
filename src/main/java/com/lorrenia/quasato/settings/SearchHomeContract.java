/*
 * Pairs the search home view with its presenter. The view shows users to follow, the result of a
 * follow together with the user's name, topics, search history, hot keywords and loading state.
 */
package com.lorrenia.quasato.settings;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.search.bean.SearchHotKeywords;
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter;
import com.lorrenia.quasato.user.model.FollowResponseBean;

import java.util.List;

public interface SearchHomeContract {

    interface SearchHomeView extends BaseView<SearchHomePresenter> {
        void showUsers(List<FollowFriendAdapter.FriendItem> friendItemList);

        /**
         * Carries the user name next to the response so the view can name who was followed.
         */
        void showFollowResult(FollowResponseBean responseBean, String userName);

        void showTopics(List<TopicModel> topics);

        void showHistory(List<SearchHistoryBean> searchHistory);

        void showHotKeywords(SearchHotKeywords hotKeywords);

        void showLoading();

        void hideLoading();
    }

    /**
     * Declares nothing beyond BasePresenter, so this contract gives none of the view's data a
     * trigger.
     */
    interface SearchHomePresenter extends BasePresenter {
        
    }

}
