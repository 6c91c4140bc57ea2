/*
 * Loads a party ranking list for one tab and feeds it to the view, paging with a continuation
 * token the server returns. For the top-stars and top-gifters tabs, becoming visible first reads
 * the list cached under the tab key. If cached users exist and getMode() is true, they show at
 * once and a silent network refresh follows; otherwise a request with a loading indicator runs.
 * Other tabs go straight to the network. A non-empty first page is cached for rank tabs, and
 * setRankUsers turns users into an about header, one grouped item for the top three, then the
 * rest.
 */
package com.lorrenia.quasato.online.room;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.App;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.RxExtKt;
import com.lorrenia.quasato.online.bean.PartyRankingList;
import com.lorrenia.quasato.online.contract.PartyRankingContract;
import com.lorrenia.quasato.online.network.OnlineApiClient;
import com.lorrenia.quasato.onlinelib.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PartyRankingPresenter implements PartyRankingContract.Presenter {

    /**
     * Holds every request subscription; all are disposed together in onDestroy.
     */
    private CompositeDisposable disposables;
    private PartyRankingContract.View2<Object> view;
    /**
     * Carries the cached list from onData to onFinish and is cleared once shown.
     */
    private PartyRankingList rankingList;
    private String tag;
    /**
     * Ranking tab key, also used as the cache key.
     */
    private String type;
    private String time;

    /**
     * Paging token from the latest response; null or empty means no further pages, and loadMore
     * sends it to fetch the next one.
     */
    private String callback;
    /**
     * Flat list given to the view, mixing the header bean, the grouped top-three bean and single
     * user beans. setRankUsers rebuilds it and loadMore appends to it.
     */
    private ArrayList<Object> dataList;

    public PartyRankingPresenter(PartyRankingContract.View2<Object> view, String tag, String type, String time) {
        this.view = view;
        this.tag = tag;
        this.type = type;
        this.time = time;

        this.disposables = new CompositeDisposable();
        this.dataList = new ArrayList<>();
    }

    @Override
    public void onVisible(boolean isVisible) {
        if (isVisible) {
            if (isRankTab()) {
                loadFromCache();
            } else {
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    public void loadFromCache() {
        // The anonymous TypeToken subclass captures the generic type for deserializing the cache.
        // This local shadows the field, so the cache key is this.type.
        Type type = new TypeToken<PartyRankingList>() {
        }.getType();
        RxCache.readCacheSafe(this.type, type)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onData(Object rankingList) {
                        saveRankingList((PartyRankingList) rankingList);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    public void saveRankingList(PartyRankingList data) {
                        rankingList = data;
                    }

                    @Override
                    public void showError(int code, String message) {

                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFinish() {
                        // Show the cached list first, then refresh it silently
                        if (getMode() && rankingList != null && !CollectionUtils.isEmpty(rankingList.userList)) {
                            // Keeps the cached token so loadMore can page on, and clears
                            // rankingList so a later read cannot reuse stale data.
                            // requestRanking(false) then refreshes without a spinner and replaces
                            // the list on success.
                            callback = rankingList.callback;
                            setRankUsers(rankingList.userList);
                            rankingList = null;
                            view.setHasMore(!TextUtils.isEmpty(callback));
                            requestRanking(false);
                        } else {
                            // A missing or empty cache, or getMode() returning false, falls back
                            // to a full load with progress shown.
                            loadData();
                        }
                    }
                });
    }

    @Override
    public void loadData() {
        requestRanking(true);
    }

    private void requestRanking(boolean showProgress) {
        if (showProgress) {
            view.showLoading();
        }
        BaseObserver<PartyRankingList> baseObserver = new BaseObserver<PartyRankingList>() {
            @Override
            public void onComplete() {
                // Runs after onSuccess has set callback, so has-more reflects the new token.
                view.hideLoading();
                view.setHasMore(!TextUtils.isEmpty(callback));
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                // If the network is available, the view shows an API error with code 0 and the
                // exception message; otherwise it shows a network error.
                if (NetworkUtil.isNetworkSupported(App.INSTANCE)) {
                    view.showApiError(0, e.getMessage());
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onSuccess(PartyRankingList data) {
                Logger2.log("mType=" + type + "; mTime=" + time + "; PartyRankingList=" + JsonUtils.toJson(data));
                callback = data.callback;
                // The token is updated even for an empty page, but an empty page is neither cached
                // nor shown as rows; the view shows its empty state.
                if (!CollectionUtils.isEmpty(data.userList)) {
                    saveToCache(type, data);
                    setRankUsers(data.userList);
                } else {
                    view.showEmpty();
                }
            }
        };
        // The rank type is 1 for top gifters and 0 for any other tab.
        OnlineApiClient.INSTANCE.getPartyRanking(getRankType(), baseObserver);
        disposables.add(baseObserver.getDisposable());
    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadMore() {
        // Without a token no request is made and the view is told there are no more pages.
        if (TextUtils.isEmpty(callback)) {
            view.setHasMore(false);
            return;
        }
        BaseObserver<PartyRankingList> baseObserver = new BaseObserver<PartyRankingList>() {
            @Override
            public void onComplete() {
                view.setHasMore(!TextUtils.isEmpty(callback));
            }

            @Override
            public void onError(Throwable e) {
                // The token is unchanged on failure, so keeping has-more true lets the same page
                // be retried.
                view.setHasMore(true);
            }

            @Override
            public void onSuccess(PartyRankingList data) {
                callback = data.callback;
                // Later pages are appended as single user rows, with no header or grouping.
                dataList.addAll(data.userList);
                view.showData(dataList);
                view.setHasMore(!TextUtils.isEmpty(callback));
            }
        };
        OnlineApiClient.INSTANCE.getPartyRankingNext(callback, baseObserver);
        disposables.add(baseObserver.getDisposable());
    }

    protected int getRankType() {
        // Only the exact key party_tab_rank_topgifters maps to 1; every other key maps to 0.
        return type.equals("party_tab_rank_topgifters") ? 1 : 0;
    }

    protected void setRankUsers(List<PartyRankingList.RankUserBean> userList) {
        // Clears first so each call replaces the list; an empty or null input shows an empty list
        // with no header.
        dataList.clear();
        if (!CollectionUtils.isEmpty(userList)) {
            dataList.add(buildAboutHeader());
            // The first three users share one item
            PartyRankingList.MultiRankUserBean topUser = new PartyRankingList.MultiRankUserBean();
            // For example, 5 users give 4 items: the header, one group holding users 0 to 2, then
            // users 3 and 4. With 2 users there are two items, the header and a group of both.
            // subList returns views backed by userList.
            if (userList.size() > 3) {
                topUser.datas = userList.subList(0, 3);
                dataList.add(topUser);
                dataList.addAll(userList.subList(3, userList.size()));
            } else {
                topUser.datas = userList;
                dataList.add(topUser);
            }
        }
        view.showData(dataList);
    }

    private Object buildAboutHeader() {
        // Top stars gets the receive-gift texts and page ranking:topstars, and every other type
        // gets the gifters texts.
        boolean isTopStars = type.equals("party_tab_rank_topstars");
        PartyRankingList.RankAboutBean aboutBean = new PartyRankingList.RankAboutBean();
        aboutBean.guideStr = ResourceUtils.getString(isTopStars ? R.string.party_ranking_receive_gift_rule_tip : R.string.party_ranking_send_gift_rule_tip);
        aboutBean.title = ResourceUtils.getString(isTopStars ? R.string.party_tab_rank_top_stars : R.string.party_tab_rank_top_gifters);
        aboutBean.content = ResourceUtils.getString(isTopStars ? R.string.party_ranking_stars_guide_rule_content : R.string.party_ranking_gifters_guide_rule_content);
        aboutBean.page = isTopStars ? "ranking:topstars" : "ranking:gifters";
        return aboutBean;
    }

    protected boolean isRankTab() {
        return type.equals("party_tab_rank_topstars") || type.equals("party_tab_rank_topgifters");
    }

    private void saveToCache(String type, Object result) {
        // Only rank tabs are cached; the save runs asynchronously and any error is ignored.
        if (isRankTab()) {
            RxExtKt.subscribeIgnoringErrors(CacheStore.getInstance().saveAsync(type, result));
        }
    }
}
