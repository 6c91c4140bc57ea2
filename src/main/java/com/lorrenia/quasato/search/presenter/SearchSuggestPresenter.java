/*
 * Presenter for the instant suggestion stage of search. search requests suggestions for the typed
 * keyword and flattens the response into SearchSuggestBean entries, each with a category code and
 * the response's rInfo. The search type given at construction decides which categories are kept.
 * The presenter also loads one native ad for the search-all page, picked at random from the ad
 * config read in the constructor, and posts it as a sticky RxBus event. releaseAds removes those
 * ads and the event, and onDestroy clears pending requests.
 */
package com.lorrenia.quasato.search.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.AdConfigBean;
import com.lorrenia.quasato.bean.AdItemBean;
import com.lorrenia.quasato.bean.local.SearchSuggestBean;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.event.NativeAdItem;
import com.lorrenia.quasato.general.bean.SearchOptions;
import com.lorrenia.quasato.nativead.NativeAdCallback;
import com.lorrenia.quasato.nativead.NativeAdHolder;
import com.lorrenia.quasato.nativead.NativeAdManager;
import com.lorrenia.quasato.nativead.NativeAdPage;
import com.lorrenia.quasato.nativead.bean.NativeAdBean;
import com.lorrenia.quasato.settings.SearchSuggestContract;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SearchSuggestPresenter implements SearchSuggestContract.SearchSuggestPresenter {

    /**
     * The same key is used to look up the ad config and to load and remove the page's ads.
     */
    private static final String ADS_PAGE_KEY = NativeAdPage.SEARCH_ALL_PAGE.getKey();

    private SearchSuggestContract.SearchSuggestView view;
    QuasatoApiClient apiService;
    private CompositeDisposable disposables;
    private int searchType;

    /**
     * Null when no config exists for the page or after releaseAds. In that case loadNativeAd does
     * nothing.
     */
    private AdConfigBean adConfig;

    public SearchSuggestPresenter(SearchSuggestContract.SearchSuggestView view, int type) {
        this.view = view;
        disposables = new CompositeDisposable();
        this.searchType = type;

        SearchActivityComponent
                .builder()
                .appComponent(QuasaToApplication.getAppComponent())
                .build()
                .inject(this);
        adConfig = NativeAdManager.INSTANCE.findAdConfig(ADS_PAGE_KEY);
    }

    public void onStart() {
        // Types 18 and 19 only reset the view state and dismiss the keyboard. All other types
        // clear suggestions, which also tries to load an ad.
        if (this.searchType != 18 && this.searchType != 19) {
            clearSuggestions();
        } else {
            resetSearchState();
        }

    }

    public void onDestroy() {
        disposables.clear();
    }

    public void search(String keyword) {
        // An empty keyword makes no request. TextUtils.isEmpty also treats null as empty.
        if (TextUtils.isEmpty(keyword)) {
            view.hideLoading();
            view.showLoading();
            view.showError();
        } else {
            view.showError();
            view.showEmpty();

            // Suggestions are built on the io thread and shown on the main thread together with
            // the keyword that produced them. Errors are only logged, and requests for earlier
            // keywords are not cancelled here.
            Disposable disposable = apiService.searchInstant(keyword)
                    .map(this::buildSuggestions)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> publishSuggestions(keyword, it), it -> logSearchError(it));
            disposables.add(disposable);
        }
    }

    /**
     * Codes are 1 for artists, 2 for songs, 3 for users, 4 for tags, 5 for topics and 6 for tagxs.
     */
    private List buildSuggestions(SearchOptions it) throws Exception {
        List suggestList = new ArrayList();

        // With orderList, categories are added in its order and unknown names are skipped.
        // Otherwise the fixed order is songs, artists, tags, users, topics, tagxs. Example:
        // orderList ["songs", "tags"] with two songs and one tag gives two code-2 entries and then
        // one code-4 entry for type 1, but only the two songs for type 16.
        if (it.hasOrderList()) {
            for (String type : it.orderList) {
                if ("tags".equals(type) && it.tags != null) {
                    for (String t : it.tags) {
                        // Search types 16 and 17 drop tags and users in this ordered branch only.
                        // The fixed-order branch keeps them.
                        if (searchType == 17 || searchType == 16) {
                            continue;
                        }
                        suggestList.add(new SearchSuggestBean(t, 4, it.rInfo));
                    }
                } else if ("artists".equals(type) && it.artists != null) {
                    for (String t : it.artists) {
                        suggestList.add(new SearchSuggestBean(t, 1, it.rInfo));
                    }
                } else if ("users".equals(type) && it.users != null) {
                    for (String t : it.users) {
                        if (searchType == 17 || searchType == 16) {
                            continue;
                        }
                        suggestList.add(new SearchSuggestBean(t, 3, it.rInfo));
                    }
                } else if ("songs".equals(type) && it.songs != null) {
                    for (String t : it.songs) {
                        suggestList.add(new SearchSuggestBean(t, 2, it.rInfo));
                    }
                } else if ("topics".equals(type) && it.topics != null) {
                    for (String t : it.topics) {
                        // Topics and tagxs are kept only for search type 1, in both branches.
                        if (searchType != 1) {
                            continue;
                        }
                        suggestList.add(new SearchSuggestBean(t, 5, it.rInfo));
                    }
                } else if ("tagxs".equals(type) && it.hasTagXs()) {
                    for (String t : it.tagxs) {
                        if (searchType != 1) {
                            continue;
                        }
                        suggestList.add(new SearchSuggestBean(t, 6, it.rInfo));
                    }
                }
            }
        } else {
            if (it.hasSongs()) {
                for (String s : it.songs) {
                    suggestList.add(new SearchSuggestBean(s, 2, it.rInfo));
                }
            }
            if (it.hasArtists()) {
                for (String s : it.artists) {
                    suggestList.add(new SearchSuggestBean(s, 1, it.rInfo));
                }
            }

            if (it.hasTags()) {
                for (String s : it.tags) {
                    suggestList.add(new SearchSuggestBean(s, 4, it.rInfo));
                }
            }

            if (it.hasUsers()) {
                for (String s : it.users) {
                    suggestList.add(new SearchSuggestBean(s, 3, it.rInfo));
                }
            }

            if (it.hasTopics() && searchType == 1) {
                for (String s : it.topics) {
                    suggestList.add(new SearchSuggestBean(s, 5, it.rInfo));
                }
            }
            if (it.hasTagXs() && searchType == 1) {
                for (String s : it.tagxs) {
                    suggestList.add(new SearchSuggestBean(s, 6, it.rInfo));
                }
            }
        }

        return suggestList;
    }

    private void publishSuggestions(String key, List suggestList) throws Exception {
        view.showSuggestions(suggestList, key);
    }

    private static void logSearchError(Throwable it) throws Exception {
        Log.e("SearchPresenter", "search suggest error", it);
    }

    /**
     * Resets the view and then tries to load an ad. The ad is skipped when the view reports its
     * suggestions as empty.
     */
    public void clearSuggestions() {
        view.showError();
        view.showLoading();
        view.hideLoading();
        loadNativeAd();
    }


    /**
     * 加载原生广告item
     */
    private void loadNativeAd() {
        if (adConfig == null || view.isSuggestEmpty()) return;
        // When the random list reports empty, it is reset before a unit is picked.
        if (adConfig.randomListIsEmpty()) {
            adConfig.resetAdUnitRandomList();
        }
        AdItemBean adItem = adConfig.getRandomAdUnit();
        if (adItem == null) return;
        // The loaded ad is posted as a sticky event together with the config's start value.
        // UserManager::isVip is passed to the manager as a method reference.
        NativeAdManager.INSTANCE.loadAd(adItem, ADS_PAGE_KEY, NativeAdManager.INSTANCE.resolveAdType(adConfig), new NativeAdCallback() {
            @Override
            public void onLoaded(NativeAdHolder holder) {
                NativeAdBean adBean = holder.getAdBean();
                // adConfig is checked again because releaseAds may have cleared it before the
                // callback runs.
                if (adBean != null && adConfig != null) {
                    RxBus.getInstance().postSticky(new NativeAdItem(adBean, adConfig.getStart()));
                }
            }
        }, adItem.getAdCount(), UserManager::isVip);
    }

    /**
     * An empty keyword does nothing. Otherwise the view state is reset and the view is asked to
     * show results for the keyword and type.
     */
    public void searchWithType(String keyword, int type) {
        if (!TextUtils.isEmpty(keyword)) {
            view.showError();
            view.showLoading();
            view.showEmpty();
            view.clearHistory();
            view.showSearchResult(keyword, type);
        }
    }

    public void resetSearchState() {
        view.showError();
        view.showLoading();
        view.dismissKeyboard();
    }

    public void releaseAds() {
        if (null != adConfig) {
            List<AdItemBean> adUnitIds = adConfig.getAdUnitIds();
            if (adUnitIds != null) {
                for (AdItemBean item : adUnitIds) {
                    // A null id is passed on as an empty string.
                    String id = item.getId() == null ? "" : item.getId();
                    NativeAdManager.INSTANCE.removeAd(id, ADS_PAGE_KEY);
                }
            }
            // With the config cleared, later loadNativeAd calls return early.
            adConfig = null;
        }
        // The sticky ad event is removed even when there was no config.
        RxBus.getInstance().removeStickyEvent(NativeAdItem.class);
    }
}
