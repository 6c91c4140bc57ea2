/*
 * Lists a user's related recordings in pages. start creates the list and calls loadMore, which
 * fetches the first page for userId and replaces the list contents in place. refresh fetches the
 * following page with the stored callback token and appends to the list. Both report through
 * setRefreshing3 whether a token remains, and stop disposes pending requests. The api client is
 * fetched from the application component on every request rather than injected.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.bean.RecordingRelated;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.playdetail.adapter.RecordingItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class RecordingPresenter implements ListContract.ListPresenter {

    private String userId;
    /**
     * Null until start runs; loadMore and refresh dereference it on success, so start must come
     * first.
     */
    private List<RecordingItem> songs;
    private ListContract.ListView<RecordingItem> view;
    /**
     * Paging token from the latest response; empty or null means refresh sends no request.
     */
    private String callback;
    private CompositeDisposable disposables;

    public RecordingPresenter(String userId, ListContract.ListView<RecordingItem> view) {
        this.view = view;
        this.userId = userId;
        disposables = new CompositeDisposable();
    }


    @Override
    public void start() {
        songs = new ArrayList<>();
        loadMore();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refresh() {
        if (TextUtils.isEmpty(callback)) {
            view.setRefreshing3(false);
        } else {
            BaseObserver<RecordingRelated> observer = new BaseObserver<RecordingRelated>() {
                @Override
                public void onComplete() {
                    // Completion only calls showLoading and leaves setRefreshing3 to onSuccess.
                    view.showLoading();
                }

                @Override
                public void onError(Throwable e) {
                    // The token is unchanged after a failure, so the next refresh retries the same
                    // page.
                    view.setRefreshing3(true);
                }

                @Override
                public void onSuccess(RecordingRelated songList) {
                    callback = songList.callback;
                    songs.addAll(songList.recording_list);
                    view.showItems(songs);
                    if (!TextUtils.isEmpty(callback)) {
                        view.setRefreshing3(true);
                    } else {
                        view.setRefreshing3(false);
                    }
                }
            };
            QuasaToApplication.getAppComponent().getApiClient().fetchCollabRelatedMore(callback, observer);
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        view.showEmpty();
        BaseObserver<RecordingRelated> observer = new BaseObserver<RecordingRelated>() {
            @Override
            public void onComplete() {
                view.showLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.showLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onSuccess(RecordingRelated songList) {
                callback = songList.callback;
                // Cleared and refilled in place, so songs stays the same list object across loads.
                songs.clear();
                songs.addAll(songList.recording_list);
                view.showItems(songs);
                // Example: callback "next" gives true, and an empty callback gives false.
                if (!TextUtils.isEmpty(callback)) {
                    view.setRefreshing3(true);
                } else {
                    view.setRefreshing3(false);
                }
            }
        };
        QuasaToApplication.getAppComponent().getApiClient().fetchRecordingsRelated(userId, observer);
        disposables.add(observer.getDisposable());
    }
}
