/*
 * Presents a paged list of contest banners. refresh loads the first page and replaces the list,
 * loadMore appends the page named by the stored next key, and both push the whole list to the
 * view. nextPage, taken from each response's next field, decides whether more pages exist, and an
 * empty value ends paging. Every request's disposable goes into one CompositeDisposable that stop
 * clears, and errors reach the view only while no banners are held.
 */
package com.lorrenia.quasato.discover.presenter;

import io.reactivex.disposables.CompositeDisposable;

import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.discover.bean.ContestBean;
import com.lorrenia.quasato.discover.contract.ContestContract;
import com.lorrenia.quasato.general.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class ContestPresenter implements ContestContract.ContestPresenter {
    private final String tag = getClass().getSimpleName();
    private QuasatoApiClient apiService;
    private CompositeDisposable disposables;
    private ContestContract.ContestView view;
    private List<BannerBean> banners;
    /**
     * Key of the following page, copied from the last response; null or empty means the last page
     * has been reached.
     */
    private String nextPage;

    public ContestPresenter(ContestContract.ContestView view) {
        this.view = view;
        apiService = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {
        // Reloads only when nothing has been shown yet, so returning after a successful load keeps
        // the current list; an empty successful result is fetched again on the next start.
        if (banners == null || banners.isEmpty()) {
            refresh();
        }
    }

    @Override
    public void stop() {
        // clear disposes the pending requests but leaves the container usable, so start can issue
        // new ones afterwards.
        disposables.clear();
    }

    @Override
    public void refresh() {
        view.showLoadMoreEnd();
        ApiSubscriber<ContestBean> subscriber = new ApiSubscriber<ContestBean>() {

            @Override
            public void onData(ContestBean response) {
                nextPage = response.next;
                // Replaces rather than appends: the list becomes the response's own items, which
                // loadMore later extends in place.
                banners = response.items;
                view.showBanners(banners);
            }

            @Override
            public void onNetworkError() {
                notifyIfEmpty();
                Logger2.d(tag, "onReloadData onNetError");
            }

            @Override
            public void showError(int errorCode, String error) {
                notifyIfEmpty();
                Logger2.d(tag, "onReloadData onApiError code:" + errorCode + " message:" + error);
            }

            @Override
            public void onFinish() {
                // 在加载完成时候设置一下是否真正的加载完毕了
                view.stopRefreshing(!TextUtils.isEmpty(nextPage));
                Logger2.info(tag, "onReloadData onFinish");
            }
        };
        // A source other than "discover" selects the id-based request; only the "discover" source
        // uses the plain contest request.
        if (!view.getSource().equals("discover")) {
            apiService.fetchContestById(8, subscriber);
        } else {
            apiService.fetchContest(subscriber);
        }
        disposables.add(subscriber.getDisposable());
    }

    @Override
    public void loadMore() {
        // 如果加载完毕之后就不需要处理
        if (TextUtils.isEmpty(nextPage)) {
            view.stopRefreshing(false);
            return;
        }
        ApiSubscriber<ContestBean> subscriber = new ApiSubscriber<ContestBean>() {

            @Override
            public void onData(ContestBean response) {
                nextPage = response.next;
                // refresh may have stored a null list when its response had no items, so one is
                // created before appending.
                if (banners == null) {
                    banners = new ArrayList<>();
                }
                if (response.items != null) {
                    banners.addAll(response.items);
                }
                view.showBanners(banners);
            }

            @Override
            public void onNetworkError() {
                notifyIfEmpty();
                Logger2.info("loadMoreData onNetError");
            }

            @Override
            public void showError(int errorCode, String error) {
                notifyIfEmpty();
                Logger2.info("loadMoreData onApiError code:" + errorCode + " message:" + error);
            }

            @Override
            public void onFinish() {
                // 在加载完成时候设置一下是否真正的加载完毕了
                view.stopRefreshing(!TextUtils.isEmpty(nextPage));
                Logger2.info("loadMoreData onFinish");
            }
        };
        apiService.fetchContestByName(nextPage, subscriber);
        disposables.add(subscriber.getDisposable());
    }

    /**
     * Shows the error state only if no banners are held; after a failed refresh or page load with
     * earlier data, the view keeps what it had.
     */
    private void notifyIfEmpty() {
        if (banners == null || banners.isEmpty()) {
            view.showError();
        }
    }
}
