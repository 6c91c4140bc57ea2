/*
 * Presenter for the search home page. It loads search history, then hot keywords or hottest
 * topics, then recommended friends, and it also clears and saves history and follows users.
 * onStart starts these loads together, and each result reaches the SearchHomeView through its own
 * observer. Every subscription goes into one CompositeDisposable that onDestroy clears. History
 * reads and clears run on the io thread through the injected GeneralManager, with results shown on
 * the main thread. The type given at construction decides the details: only type 1 loads topics
 * and friends and shows all history entries.
 */
package com.lorrenia.quasato.search.presenter;

import android.text.TextUtils;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.live.util.GiftListUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.manager.GeneralManager;
import com.lorrenia.quasato.search.bean.SearchHotKeywords;
import com.lorrenia.quasato.settings.SearchHomeContract;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.user.model.RecommendFriendItem;
import com.lorrenia.quasato.user.model.RecommendFriendModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 搜索发现朋友(用户)的Presenter
 * <p>
 * Presenter for searching users
 */
public class SearchFriendPresenter implements SearchHomeContract.SearchHomePresenter {

    /**
     * Both fields are package-private so the generated injector can set them during the
     * constructor's inject call.
     */
    QuasatoApiClient apiService;
    GeneralManager historyManager;
    private SearchHomeContract.SearchHomeView view;
    private CompositeDisposable disposables;
    private int type;

    public SearchFriendPresenter(SearchHomeContract.SearchHomeView view, int type) {
        this.view = view;
        this.disposables = new CompositeDisposable();
        this.type = type;

        SearchActivityComponent.builder()
                .appComponent(QuasaToApplication.getAppComponent())
                .build()
                .inject(this);

    }

    /**
     * When AppConfig enables hottest topics, hot keywords are not loaded at all. For a type other
     * than 1, neither topics nor keywords are then loaded.
     */
    public void onStart() {
        loadSearchHistory();
        if (AppConfig.INSTANCE.isHottestTopicEnabled()) loadTopicsIfFirstPage();
        else loadHotKeywords();
        loadRecommendFriends();
    }

    private void loadTopicsIfFirstPage() {
        if (type != 1) {
            return;
        }
        loadHottestTopics();
    }

    /**
     * 取消请求
     */
    public void onDestroy() {
        // Disposes every pending load, follow and history task. The container stays usable
        // afterwards.
        disposables.clear();
    }

    /**
     * The search page went out of sight. Nothing is paused: requests in flight run to their end and
     * fill the page for its next show.
     */
    public void onPageHidden() {
    }

    /**
     * 加载热门Tags, 通过回调方法传递, hotKeywords
     * <p>
     * Dig hot tags, deliver result by callback.
     */
    @SuppressWarnings("WeakerAccess")
    public void loadHotKeywords() {
        // hideLoading is called only from onError. On success the view only receives the
        // keywords.
        view.showLoading();

        class HotKeywordsObserver extends BaseObserver<SearchHotKeywords> {
            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onSuccess(SearchHotKeywords searchHotKeywords) {
                view.showHotKeywords(searchHotKeywords);
            }

            @Override
            public void onComplete() {
            }
        }

        HotKeywordsObserver observer = new HotKeywordsObserver();
        // The observer is handed to the client rather than subscribed here. Its disposable is then
        // added so onDestroy can cancel the request.
        apiService.fetchSearchKeywords(observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * 加载推荐好友, 通过回调方法传递, recommendFriendModel
     * <p>
     * Load recommended friends, deliver result by callback.
     */
    @SuppressWarnings("WeakerAccess")
    public void loadRecommendFriends() {
        // Recommended friends are loaded only for type 1.
        if (type != 1) {
            return;
        }
        view.showLoading();
        BaseObserver<RecommendFriendModel> observer = new BaseObserver<RecommendFriendModel>() {
            @Override
            public void onSuccess(RecommendFriendModel recommendFriendModel) {
                view.hideLoading();
                // A null model or a null friends list shows no friends.
                if (recommendFriendModel != null && recommendFriendModel.friends != null) {
                    SearchFriendPresenter.this.showRecommendFriends(recommendFriendModel.friends);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onComplete() {
            }
        };
        // Requests only page 1 of the list, with the "concision" argument.
        apiService.fetchFindFriendList("concision", 1, observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * 加载搜索历史记录, 通过回调接口传递数据, 历史记录列表
     * <p>
     * Load search history, deliver result by callback, history list.
     */
    @SuppressWarnings("WeakerAccess")
    public void loadSearchHistory() {
        class HistoryObserver extends BaseObserver<List<SearchHistoryBean>> {
            @Override
            public void onComplete() {
                Logger2.debug("load history finish");
            }

            @Override
            public void onError(Throwable e) {
                Logger2.e("load history fail");
            }

            @Override
            public void onSuccess(List<SearchHistoryBean> searchHistoryBeen) {
                Logger2.debug(searchHistoryBeen.toString());
                SearchFriendPresenter.this.showHistory(searchHistoryBeen);
            }
        }

        HistoryObserver observer = new HistoryObserver();
        // The history is read on the io thread and shown on the main thread.
        Observable.create((ObservableOnSubscribe<List<SearchHistoryBean>>) emitter -> {
            emitSearchHistory(emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        disposables.add(observer.getDisposable());
    }

    private void emitSearchHistory(ObservableEmitter<List<SearchHistoryBean>> emitter) throws Exception {
        // Skips the read if the observer was already disposed, for example after onDestroy.
        if (!emitter.isDisposed()) {
            emitter.onNext(historyManager.getHistory());
            emitter.onComplete();
        }
    }

    private void showHistory(List<SearchHistoryBean> list) {
        // Type 1 shows every entry. Other types pass the list through the isHistoryDisplayable
        // filter, which rejects entries whose type is 2.
        if (type == 1) {
            view.showHistory(list);
        } else {
            view.showHistory(GiftListUtils.filter(list, SearchFriendPresenter::isHistoryDisplayable));
        }
    }

    private static boolean isHistoryDisplayable(SearchHistoryBean it) {
        return it.type != 2;
    }

    /**
     * 加载热门话题列表
     */
    @SuppressWarnings("WeakerAccess")
    public void loadHottestTopics() {


        // Only successful data reaches the view. Errors, network failures and finish do nothing,
        // so no loading state changes.
        class HottestTopicSubscriber extends ApiSubscriber<List<TopicModel>> {
            @Override
            public void onData(List<TopicModel> topicModels) {
                onSuccess(topicModels);
            }

            public void onSuccess(List<TopicModel> topicModels) {
                view.showTopics(topicModels);
            }

            @Override
            public void showError(int code, String message) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onNetworkError() {

            }
        }

        // subscribeWith returns the subscriber itself, whose disposable is added so onDestroy can
        // cancel the request.
        Disposable subscription = apiService.getApiService()
                .getHottestTopic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new HottestTopicSubscriber())
                .getDisposable();
        disposables.add(subscription);
    }

    /**
     * 清除历史数据, 成功后通过回调接口传递历史数据(应该为空)
     */
    @SuppressWarnings("WeakerAccess")
    public void clearSearchHistory() {
        class ClearHistoryObserver extends BaseObserver<List<SearchHistoryBean>> {
            @Override
            public void onSuccess(List<SearchHistoryBean> searchHistoryBeen) {
                view.showHistory(searchHistoryBeen);
            }

            @Override
            public void onComplete() {
            }

            /**
             * A failed clear is ignored, and the view keeps its current history.
             */
            @Override
            public void onError(Throwable e) {
            }
        }

        ClearHistoryObserver observer = new ClearHistoryObserver();
        Observable.create((ObservableOnSubscribe<List<SearchHistoryBean>>) emitter -> {
            emitAfterClearing(emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        disposables.add(observer.getDisposable());
    }

    private void emitAfterClearing(ObservableEmitter<List<SearchHistoryBean>> emitter) throws Exception {
        // The clear runs before the disposed check, so history is cleared even if the observer was
        // already disposed. The list read back afterwards is what the view shows.
        historyManager.clearHistory();
        if (!emitter.isDisposed()) {
            emitter.onNext(historyManager.getHistory());
            emitter.onComplete();
        }
    }

    /**
     * 保存用户搜索的记录
     *
     * @param history 搜索项
     */
    @SuppressWarnings("WeakerAccess")
    public void saveHistoryItem(SearchHistoryBean history) {
        // Null items are ignored. The save is called directly, not through an io scheduler like
        // the reads.
        if (history == null) return;
        historyManager.saveHistory(history);
    }

    /**
     * 关注好友
     *
     * @param userId 好友的USERID
     */
    public void followFriend(final String userId) {
        // A null or empty id returns before any request is made.
        if (TextUtils.isEmpty(userId)) return;
        class FollowSubscriber extends ApiSubscriber<FollowResponseBean> {

            @Override
            public void onData(FollowResponseBean b) {
                onSuccess(b);
            }

            public void onSuccess(FollowResponseBean b) {
                view.showFollowResult(b, userId);
            }

            @Override
            public void showError(int errorResId, String message) {
                // Falls back to the follow_fail string when the server message is empty.
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtils.getString(R.string.follow_fail);
                }
                ToastUtilsKt.showToast(message);
            }

            @Override
            public void onNetworkError() {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.network_error));
            }

            @Override
            public void onFinish() {
            }
        }

        FollowSubscriber followSubscriber = new FollowSubscriber();
        // No subscribeOn or observeOn is applied here.
        UserManager.INSTANCE.follow("find_friend", userId).subscribe(followSubscriber);
        disposables.add(followSubscriber.getDisposable());
    }

    /**
     * 对推荐好友列表进行转换
     * <p>
     * Convert the friend list.
     *
     * @param friends 服务器返回的所有的好友
     */
    private void showRecommendFriends(List<RecommendFriendItem> friends) {
        // Copies each server item into the adapter's FriendItem, renaming isFollow to isFollowing
        // and vipLevel to nameLevel, and always setting userLevel to 0. For an empty list the view
        // is not called.
        if (friends != null && friends.size() > 0) {
            List<FollowFriendAdapter.FriendItem> transferedList = new ArrayList<>();
            for (RecommendFriendItem friendItem : friends) {
                FollowFriendAdapter.FriendItem transferedItem = new FollowFriendAdapter.FriendItem();
                transferedItem.userId = friendItem.userId;
                transferedItem.userName = friendItem.userName;
                transferedItem.reason = friendItem.reason;
                transferedItem.avatarUrl = friendItem.avatarUrl;
                transferedItem.isFollowing = friendItem.isFollow;
                transferedItem.verifiedInfo = friendItem.verifiedInfo;
                transferedItem.nameLevel = friendItem.vipLevel;
                transferedItem.userLevel = 0;
                transferedItem.setNoble(friendItem.isNoble);
                transferedItem.setNoblePrivilege(friendItem.nobleUserModel);
                transferedItem.setNobleVisible(friendItem.isNobleVisiable);
                transferedItem.setNameHigh(friendItem.userNameColorModel);
                transferedItem.setPortraitPendantInfo(friendItem.portraitPendantInfo);
                transferedItem.source = friendItem.source;
                transferedList.add(transferedItem);
            }
            view.showUsers(transferedList);
        }
    }

}
