/*
 * Attaches every annotated view field of SearchHotAndHistoryFragment to its view in the inflated
 * layout, and detaches them again. ButterKnife.bind in the fragment's onViewCreated creates it.
 * The constructor looks up each id with findRequiredView or findRequiredViewAsType, which fail on
 * a missing id or a wrong view type and name the field in the error. unbind clears the stored
 * target and then nulls every field.
 */
package com.lorrenia.quasato.search.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.nativead.view.BannerAdView;

public class SearchHotAndHistoryFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null afterwards, which marks the bindings as cleared.
     */
    private SearchHotAndHistoryFragment target;

    public SearchHotAndHistoryFragment_ViewBinding(SearchHotAndHistoryFragment target, View source) {
        this.target = target;
        // The view-type class lets the lookup check the view's type before it is assigned to the
        // field.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.nsv_fragment_search_hot_history, "field 'rootView'", NestedScrollView.class);
        target.lytHistory = Utils.findRequiredView(source, R.id.lyt_history, "field 'lytHistory'");
        target.lytHotSearch = Utils.findRequiredView(source, R.id.lyt_hot_search, "field 'lytHotSearch'");
        target.lytTopic = Utils.findRequiredView(source, R.id.lyt_topic, "field 'lytTopic'");
        target.lytSearchFriend = Utils.findRequiredView(source, R.id.lyt_friend_search, "field 'lytSearchFriend'");
        target.friendsListView = Utils.findRequiredViewAsType(source, R.id.hot_friends, "field 'friendsListView'", RecyclerView.class);
        target.friendAll = Utils.findRequiredViewAsType(source, R.id.tv_find_friend, "field 'friendAll'", TextView.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
        target.historyListView = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'historyListView'", RecyclerView.class);
        target.tvHotSearch = Utils.findRequiredViewAsType(source, R.id.tv_hot_search, "field 'tvHotSearch'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'progressBar'", ProgressBar.class);
        target.hotSearchList = Utils.findRequiredViewAsType(source, R.id.hot_search_list, "field 'hotSearchList'", RecyclerView.class);
        target.hotTopicView = Utils.findRequiredViewAsType(source, R.id.hot_topics, "field 'hotTopicView'", RecyclerView.class);
        target.tvSeeAll = Utils.findRequiredViewAsType(source, R.id.tv_see_all, "field 'tvSeeAll'", TextView.class);
        target.imbHistoryState = Utils.findRequiredViewAsType(source, R.id.imb_history_state, "field 'imbHistoryState'", ImageView.class);
        target.bannerAdView = Utils.findRequiredViewAsType(source, R.id.ad_banner, "field 'bannerAdView'", BannerAdView.class);
    }

    @Override
    public void unbind() {
        SearchHotAndHistoryFragment target = this.target;
        // A second unbind finds the target already cleared and throws instead of nulling the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so any later unbind call hits the check above.
        this.target = null;
        target.rootView = null;
        target.lytHistory = null;
        target.lytHotSearch = null;
        target.lytTopic = null;
        target.lytSearchFriend = null;
        target.friendsListView = null;
        target.friendAll = null;
        target.ivDelete = null;
        target.historyListView = null;
        target.tvHotSearch = null;
        target.progressBar = null;
        target.hotSearchList = null;
        target.hotTopicView = null;
        target.tvSeeAll = null;
        target.imbHistoryState = null;
        target.bannerAdView = null;
    }
}
