/*
 * Runs the search landing screen: search history chips, hot keywords, hot topics, suggested
 * friends and a banner ad, all stacked in one NestedScrollView. The presenter, bound through
 * setPresenter/bindPresenter, pushes data into showHistory, showHotKeywords, showTopics and
 * showUsers. Taps become searches through the host activity's OnSearchFragmentInteractionListener,
 * URL routing, or presenter calls that follow users and save or clear history. onViewCreated must
 * bind views before the setup methods run. Follow state for suggested friends lives in
 * searchedFriends and is updated both from the presenter's follow result and from the app-wide
 * follow event stream.
 */
package com.lorrenia.quasato.search.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.lorrenia.common.view.decoration.SpaceItemDecoration2;
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.adapter.AdapterCallbacks;
import com.lorrenia.quasato.bean.AdConfigBean;
import com.lorrenia.quasato.bean.AdItemBean;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.connect.adapter.SectionAdapter;
import com.lorrenia.quasato.contentclassify.topic.rank.TopicRankActivity;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.nativead.AdNetwork;
import com.lorrenia.quasato.nativead.NativeAdManager;
import com.lorrenia.quasato.nativead.NativeAdPage;
import com.lorrenia.quasato.nativead.bean.NativeAdBean;
import com.lorrenia.quasato.nativead.view.BannerAdView;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.adapter.HotSearchAdapter;
import com.lorrenia.quasato.search.adapter.SearchHistoryAdapter;
import com.lorrenia.quasato.search.adapter.SearchHotAdapter;
import com.lorrenia.quasato.search.bean.HotKeywordBean;
import com.lorrenia.quasato.search.bean.SearchHotKeywords;
import com.lorrenia.quasato.search.presenter.SearchFriendPresenter;
import com.lorrenia.quasato.settings.SearchHomeContract;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.util.ProfileNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHotAndHistoryFragment extends BaseFragment3 implements SearchHomeContract.SearchHomeView {
    /**
     * Set by onVisibilityChanged; it only gates the search-history show event in
     * trackHistoryShown.
     */
    private boolean userVisible;

    @Override
    public void setPresenter(SearchHomeContract.SearchHomePresenter presenter) {
        // bindPresenter casts again to SearchFriendPresenter, so any other implementation fails
        // here with a ClassCastException.
        bindPresenter((SearchHomeContract.SearchHomePresenter) presenter);
    }

    @BindView(R.id.nsv_fragment_search_hot_history) NestedScrollView rootView;
    @BindView(R.id.lyt_history) View lytHistory;
    @BindView(R.id.lyt_hot_search) View lytHotSearch;
    @BindView(R.id.lyt_topic) View lytTopic;
    @BindView(R.id.lyt_friend_search) View lytSearchFriend;
    @BindView(R.id.hot_friends) RecyclerView friendsListView;
    @BindView(R.id.tv_find_friend) TextView friendAll;
    @BindView(R.id.iv_delete) ImageView ivDelete;
    @BindView(R.id.history_list) RecyclerView historyListView;
    @BindView(R.id.tv_hot_search) TextView tvHotSearch;
    @BindView(R.id.pb_loading) ProgressBar progressBar;
    @BindView(R.id.hot_search_list) RecyclerView hotSearchList;
    @BindView(R.id.hot_topics) RecyclerView hotTopicView;
    @BindView(R.id.tv_see_all) TextView tvSeeAll;
    @BindView(R.id.imb_history_state) ImageView imbHistoryState;
    @BindView(R.id.ad_banner) BannerAdView bannerAdView;
    /**
     * True while the history list is at full wrap-content height, false while it is clamped to
     * 44dp; toggleHistoryFold flips it and sets the height to match.
     */
    private boolean historyFolded = false;

    private SearchHotAdapter hotSearchAdapter;
    private SearchHistoryAdapter historyAdapter;

    /**
     * Backing list handed to friendsAdapter; it is filled once, from the first non-empty user list
     * given to showUsers.
     */
    private List<Object> friendItems = new ArrayList<>();
    /**
     * Null until showUsers gets a non-empty list; the follow-update paths return early while it is
     * null or empty.
     */
    private List<FollowFriendAdapter.FriendItem> searchedFriends;
    private SearchFriendPresenter presenter;
    private HotSearchAdapter topicAdapter;
    private SectionAdapter friendsAdapter;
    /**
     * Page source attached to analytics events; setSource stores "" in place of a null or empty
     * value.
     */
    private String pageSource;
    private OnSearchFragmentInteractionListener listener;


    public static SearchHotAndHistoryFragment newInstance() {
        return new SearchHotAndHistoryFragment();
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_hot_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the inherited isLoaded flag each time a new view is created.
        isLoaded = false;
        // The setup calls below use the bound views, so they must run after this binding.
        ButterKnife.bind(this, view);
        setupHistoryList();
        setupHotSearchList();
        setupFriends();
        loadNativeAd();
    }

    @Override
    public void onResume() {
        // The banner view gets the fragment's resume, pause and view-destroy callbacks so it can
        // track its own visibility and release itself.
        bannerAdView.refreshVisibility();
        super.onResume();
    }

    @Override
    public void onPause() {
        bannerAdView.updateVisibility();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        bannerAdView.release();
        super.onDestroyView();
    }

    /**
     * Binds a banner only for non-VIP users, and only when the search page has an ad config with a
     * random ad unit; if any piece is missing it returns and leaves the banner unbound.
     */
    private void loadNativeAd() {

        if (UserManager.UserManager.isVip()) {
            return;
        }

        AdConfigBean adConfigBean = NativeAdManager.INSTANCE.findAdConfig(NativeAdPage.SEARCH_PAGE.getKey());

        if (null == adConfigBean) {
            return;
        }
        AdItemBean adItemBean = adConfigBean.getRandomAdUnit();

        if (null == adItemBean) {
            return;
        }

        // A null unit id becomes an empty string, so NativeAdBean always gets a non-null id.
        String adId = adItemBean.getId() != null ? adItemBean.getId() : "";

        NativeAdBean adBean = new NativeAdBean(AdNetwork.GOOGLE, adId,
                NativeAdPage.SEARCH_PAGE.getKey(), 1);


        bannerAdView.bindAd(adBean);
    }

    /**
     * The chips wrap left-aligned with 8dp spacing, and nested scrolling is off so the outer
     * NestedScrollView scrolls every section as one page.
     */
    private void setupHotSearchList() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        hotSearchList.setLayoutManager(layoutManager);
        hotSearchList.addItemDecoration(new SpaceItemDecoration2(ResourceUtils.dpToPx(8)));
        hotSearchList.setNestedScrollingEnabled(false);

        hotTopicView.setNestedScrollingEnabled(false);
        hotTopicView.addItemDecoration(new SpaceItemDecoration2(ResourceUtils.dpToPx(8)));
        // The constructor's direction and wrap arguments lay the topics out in rows that wrap.
        hotTopicView.setLayoutManager(new FlexboxLayoutManager(getContext(), 0, 1));

    }

    private void setupHistoryList() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        historyListView.setLayoutManager(layoutManager);
        historyListView.setNestedScrollingEnabled(false);
        historyListView.addItemDecoration(new SpaceItemDecoration2(ResourceUtils.dpToPx(8)));
        // The delete icon asks for confirmation before clearing; the state icon expands or
        // collapses the history list.
        ivDelete.setOnClickListener(this::onDeleteClick);
        imbHistoryState.setOnClickListener(this::onHistoryStateClick);
    }

    private void onDeleteClick(View view) {
        showDeleteHistoryDialog();
    }

    private void onHistoryStateClick(View view) {
        toggleHistoryFold();
    }

    private void setupFriends() {
        friendsAdapter = new SectionAdapter();
        friendsAdapter.setListener(new SectionAdapter.SectionListener() {
            @Override
            public void onUserUnfollowed(String uid) {
                // Logs the click, then asks the presenter to follow uid; the outcome returns
                // through showFollowResult.
                trackPymkClick();
                presenter.followFriend(uid);
            }

            @Override
            public void onUserFollowed(String uid) {
                trackPymkClick();
                // Opens the profile only for a non-empty uid.
                if (!TextUtils.isEmpty(uid))
                    ProfileNavigator.openProfile(getActivity(), uid, new LogRecordBean("search", "search", 0));
            }

            @Override
            public void onTypeSelected(int type) {

            }
        });
        friendsListView.setAdapter(friendsAdapter);
        friendsListView.setNestedScrollingEnabled(false);
        friendsListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        friendsListView.addOnScrollListener(new TraceScrollListener());
        // Every follow event from UserManager goes to onFollowEvent, so follows made elsewhere
        // update the suggested-friend rows here.
        addDisposable(
                UserManager.UserManager.followEvents().subscribe((FollowEvent t) -> {
                    onFollowEvent(t);
                })
        );

        friendAll.setOnClickListener(this::onFriendAllClick);
    }

    private void onFollowEvent(FollowEvent t) throws Exception {
        // No friends are shown yet, so there is nothing to update.
        if (searchedFriends == null || searchedFriends.size() <= 0) return;

        updateFriendFollow(t.getUserID(), t.isFollow());
    }

    private void onFriendAllClick(View view) {
        trackPymkClick();
        if (getActivity() != null) {
            UrlRouter.INSTANCE.openUrl(getActivity(), DeepLinks.getFindFriendUrl());
        }
    }

    @Override
    public void showFollowResult(FollowResponseBean bean, String uid) {
        // Without bound friends there is nothing to mark; the success toast appears only when uid
        // matches a shown friend.
        if (searchedFriends == null || searchedFriends.size() <= 0) return;

        if (updateFriendFollow(uid, true))
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.follow_success));
    }

    /**
     * Scans searchedFriends for the first item with this uid, sets its follow flag, and redraws
     * its row at that item's index in the adapter's data list. For example, with friends [A, B]
     * and uid B, B is marked, its row is refreshed, and the method returns true. An empty uid or
     * no match returns false.
     */
    private boolean updateFriendFollow(String uid, boolean hasFollowed) {
        if (TextUtils.isEmpty(uid)) return false;
        boolean updated = false;
        for (FollowFriendAdapter.FriendItem item : searchedFriends) {
            if (item.userId.equals(uid)) {
                item.isFollowing = hasFollowed;
                friendsAdapter.notifyItemChanged(friendsAdapter.getDataList().indexOf(item));
                updated = true;
                break;
            }
        }
        return updated;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws, so this fragment can only sit
        // in such an activity.
        if (context instanceof OnSearchFragmentInteractionListener) {
            listener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showHotKeywords(SearchHotKeywords hotKeywords) {

        // The spinner is hidden whether or not keywords arrived.
        progressBar.setVisibility(View.GONE);
        // A null or empty keyword list hides the whole hot-search section.
        if (hotKeywords == null || hotKeywords.listKeywordBeans == null || hotKeywords.listKeywordBeans.size() == 0) {
            lytHotSearch.setVisibility(View.GONE);
            return;
        }

        lytHotSearch.setVisibility(View.VISIBLE);
        // The adapter is reused only while it is still attached to this RecyclerView. After a view
        // recreation the new list has no adapter, so a fresh one is built and set.
        if (hotSearchAdapter == null || hotSearchList.getAdapter() != hotSearchAdapter) {
            hotSearchAdapter = new SearchHotAdapter(hotKeywords, this::onHotKeywordClick);
            hotSearchList.setAdapter(hotSearchAdapter);
        } else {
            hotSearchAdapter.setData(hotKeywords);
        }

        // The first keyword becomes the host's search hint; the empty check above guarantees it
        // exists.
        if (listener != null)
            listener.showHotWordHint(hotKeywords.listKeywordBeans.get(0).keyword);

        com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_hot_word");
    }

    /**
     * A keyword with a URL opens that URL. Otherwise the host searches the keyword with 2 as the
     * second argument (history searches pass 3), and the click is logged.
     */
    private void onHotKeywordClick(HotKeywordBean bean) {
        if (bean.url != null && !bean.url.isEmpty()) {
            UrlRouter.INSTANCE.openUrl(getContext(), bean.url);
        } else {
            listener.performSearch(bean.keyword, 2);
            com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_hot_word", bean.keyword);
        }
    }

    @Override
    public void showHistory(List<SearchHistoryBean> history) {
        // Setting the flag to true and then toggling flips it back to false with a 44dp height, so
        // every new history list starts collapsed.
        historyFolded = true;
        toggleHistoryFold();
        if (history.size() == 0) {
            lytHistory.setVisibility(View.GONE);
            return;
        }
        trackHistoryShown();

        lytHistory.setVisibility(View.VISIBLE);

        if (historyAdapter == null || historyListView.getAdapter() != historyAdapter) {
            historyAdapter = new SearchHistoryAdapter(history, this::onHistoryItemClick);
            historyListView.setAdapter(historyAdapter);
        } else {
            historyAdapter.setData(history);
        }

        // The fold/unfold toggle is only shown when the adapter reports that the history can be folded
        setHistoryStateVisible(historyAdapter.isFoldable());

        com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_history");
    }

    private void onHistoryItemClick(SearchHistoryBean bean) {
        com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_history", bean.name);
        // Type 1 entries run a keyword search. Type 2 entries are topics saved by showTopics and
        // reopen their actionUrl after hiding the keyboard. Any other type is logged and nothing
        // else happens.
        switch (bean.type) {
            case 1:
                trackHistorySearch(false, bean.name);
                listener.performSearch(bean.name, 3);
                break;
            case 2:
                trackHistorySearch(true, bean.name);
                Context context = getContext();
                if (context != null) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    UrlRouter.INSTANCE.openUrl(context, bean.actionUrl);
                }
                break;
        }
    }

    @Override
    public void showTopics(List<TopicModel> topics) {
        // The adapter and the See-all listener are created once per attached RecyclerView; after
        // that, only the data is replaced.
        if (topicAdapter == null || hotTopicView.getAdapter() != topicAdapter) {
            topicAdapter = new HotSearchAdapter(getContext(), new AdapterCallbacks.AdapterItemClickListener() {
                @Override
                public void onItemClick(List allData, int pos) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    Context context = getContext();
                    Object item = allData.get(pos);
                    if (context != null && item instanceof TopicModel) {
                        TopicModel topic = (TopicModel) item;
                        EventLogger.getInstance().logClick("search", "hot_search", pageSource, CollectionUtils.mapOf("topic_id", topic.topicId));
                        UrlRouter.INSTANCE.openUrl(context, topic.actionUrl);
                        // Saves the opened topic as a type-2 history entry that carries its
                        // actionUrl, so tapping it in onHistoryItemClick reopens the same page.
                        SearchHistoryBean history = new SearchHistoryBean(ResourceUtils.getString(R.string.topic_template, new Object[]{topic.name}), System.currentTimeMillis());
                        history.type = 2;
                        history.actionUrl = topic.actionUrl;
                        presenter.saveHistoryItem(history);
                    }
                }
            });
            hotTopicView.setAdapter(topicAdapter);
            tvSeeAll.setOnClickListener(this::onSeeAllTopicsClick);
        }
        // Data is set even when topics is null or empty; the section is then hidden, and the show
        // event is logged only when it is visible.
        topicAdapter.setData(topics);
        if (topics != null && !topics.isEmpty()) {
            lytTopic.setVisibility(View.VISIBLE);
            EventLogger.getInstance().logShow("search", "hot_search", pageSource, null);
        } else {
            lytTopic.setVisibility(View.GONE);
        }
    }

    private void onSeeAllTopicsClick(View view) {
        Context context = getContext();
        if (context != null) {
            TopicRankActivity.Companion.start(context, 1);
        }
    }

    public void bindPresenter(SearchHomeContract.SearchHomePresenter presenter) {
        // Stores the presenter as SearchFriendPresenter, the type used for follow, history and
        // page-hidden calls.
        this.presenter = (SearchFriendPresenter) presenter;
    }

    @Override
    public void showUsers(List<FollowFriendAdapter.FriendItem> mUserList) {
        progressBar.setVisibility(View.GONE);
        // An empty list hides the friend section; a null list is not checked here.
        if (mUserList.size() == 0) {
            lytSearchFriend.setVisibility(View.GONE);
            return;
        }
        trackPymkShown();
        lytSearchFriend.setVisibility(View.VISIBLE);
        // Only the first non-empty list is kept and handed to the adapter; later calls only log
        // the show event and make the section visible.
        if (searchedFriends == null) {
            searchedFriends = mUserList;
            friendItems.addAll(searchedFriends);
            friendsAdapter.b(friendItems);
        }
    }


    private void showDeleteHistoryDialog() {
        // The dialog needs an activity, so it is skipped while detached.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage(R.string.search_history_delete_dlg_message)
                .setPositiveButton(R.string.OK, (dialog, which) -> onClearHistoryConfirmed(dialog, which))
                .setNegativeButton(R.string.Cancel, (dialog, which) -> onCancelClick(dialog, which));
        builder.show();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    private void onClearHistoryConfirmed(DialogInterface dialog, int which) {
        // History is cleared and the toast shown only while a presenter is bound.
        if (presenter != null) {
            presenter.clearSearchHistory();
            CommonUtils.showToast(getContext(), R.string.delete_all_history_success);
        }
    }

    private void toggleHistoryFold() {
        // The list sits in a FrameLayout, so its layout params are cast to that type before the
        // height is changed.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) historyListView.getLayoutParams();

        if (historyFolded) {
            historyFolded = false;
            params.height = ResourceUtils.dpToPx(44);
        } else {
            historyFolded = true;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        // The icon shows the new state; the params must be set back on the list for the height
        // change to take effect.
        imbHistoryState.setImageResource(historyFolded ? R.drawable.icon_fold_search_history : R.drawable.icon_unfold_search_history);
        historyListView.setLayoutParams(params);
    }

    private void setHistoryStateVisible(boolean visible) {
        if (visible) {
            imbHistoryState.setVisibility(View.VISIBLE);
        } else {
            imbHistoryState.setVisibility(View.GONE);
        }
    }

    private void trackHistoryShown() {
        // Shows are logged only while the page is visible, as recorded by onVisibilityChanged.
        if (!userVisible) return;
        EventLogger.getInstance().logShow("search", "search_history", pageSource, null);
    }

    private void trackHistorySearch(boolean isTopic, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", content);
        // Records whether the history entry was a topic link (type 2) or a plain keyword (type 1).
        params.put("is_topic", isTopic);
        EventLogger.getInstance().logClick("search", "search_history", pageSource, params);
    }

    private void trackPymkShown() {
        EventLogger.getInstance().logShow("search", "pymk", pageSource, null);
    }

    private void trackPymkClick() {
        EventLogger.getInstance().logClick("search", "pymk", pageSource, null);
    }


    public void setSource(String source) {
        // Null or empty sources become "", so analytics never get a null page source.
        if (TextUtils.isEmpty(source)) {
            this.pageSource = "";
        } else {
            this.pageSource = source;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.userVisible = visible;
        // Only hiding is forwarded to the presenter; becoming visible just updates userVisible.
        if (!visible) {
            if (presenter != null) {
                presenter.onPageHidden();
            }
        }
    }
}
