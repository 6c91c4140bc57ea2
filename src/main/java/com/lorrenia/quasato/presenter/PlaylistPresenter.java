/*
 * Shows the playlists in a list view from one request. start injects the api field through a
 * FragmentComponent, resets the list and calls loadMore. loadMore must therefore follow start,
 * because api is null until injection. The subscriber's callbacks map request outcomes onto view
 * calls, and stop clears pending requests.
 */
package com.lorrenia.quasato.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.PlayLists;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class PlaylistPresenter implements ListContract.ListPresenter {

    /**
     * Package-visible so PlaylistPresenter_Factory can assign it during injection.
     */
    QuasatoApiClient api;
    private List<PlayLists.PlaylistBean> playlists;
    private ListContract.ListView<PlayLists.PlaylistBean> view;
    private CompositeDisposable disposables;

    public PlaylistPresenter(ListContract.ListView<PlayLists.PlaylistBean> view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }


    @Override
    public void start() {
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        playlists = new ArrayList<>();
        loadMore();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {
        view.showEmpty();
        ApiSubscriber<PlayLists> observer = new ApiSubscriber<PlayLists>() {

            @Override
            public void onFinish() {
                view.showLoading();
            }

            @Override
            public void showError(int errorCode, String message) {
                view.showError(message);
            }

            @Override
            public void onNetworkError() {
                // On a network error only the loading indicator is hidden; showError is not
                // called.
                view.hideLoading();

            }

            @Override
            public void onData(PlayLists collabsInfo) {
                onSuccess(collabsInfo);
            }

            public void onSuccess(PlayLists collabsInfo) {
                // A response whose playlist is null leaves the current list and view unchanged;
                // otherwise the list is replaced, not appended.
                if (collabsInfo.playlist != null) {
                    playlists = collabsInfo.playlist;
                    view.showItems(playlists);
                }
            }
        };
        api.fetchPlayLists(observer);
        // Kept so that stop can dispose the request.
        disposables.add(observer.getDisposable());
    }
}
