/*
 * Drives the recommended-artist screen: start injects the API client and the config repository,
 * then starts two independent loads whose results go straight to the view. loadMore fetches
 * sing-artist sections from the API and turns each into either an artist section or a label
 * section. loadArtists reads recommended artists from the repository on an I/O thread and hands
 * them to the view on the Android main thread. Each subscription is tracked in one
 * CompositeDisposable, which stop clears so that pending requests are cancelled. followArtist
 * makes no request and only forwards its arguments to the view.
 */
package com.lorrenia.quasato.presenter;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.SingArtistBean;
import com.lorrenia.quasato.bean.local.RecommendArtistBean;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.settings.RecommendArtistContract;

import java.util.List;

import javax.inject.Inject;

/**
 * 推荐艺人 Presenter
 */

public class ArtistRecommendPresenter implements RecommendArtistContract.RecommendArtistPresenter {

    @Inject
    QuasatoApiClient api;

    @Inject
    ConfigManager2 repository;

    private RecommendArtistContract.RecommendArtistView view;
    private io.reactivex.disposables.CompositeDisposable disposables;

    public ArtistRecommendPresenter(RecommendArtistContract.RecommendArtistView view) {
        this.view = view;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        // Injection has to come before the two loads, because both read the injected fields;
        // calling loadMore or loadArtists before start would find them null.
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        loadMore();
        loadArtists();
    }

    @Override
    public void stop() {
        // clear disposes every tracked subscription but leaves the container usable, so a later
        // start can add new ones.
        disposables.clear();
    }

    @Override
    public void followArtist(String userId, String source) {
        view.showUnfollowResult(userId, source);
    }

    @Override
    public void loadMore() {
        BaseObserver<List<SingArtistBean>> observer = new BaseObserver<List<SingArtistBean>>() {
            @Override
            public void onError(Throwable e) {
                // On failure only the loading indicator is hidden; no error text reaches the view.
                view.hideLoading();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(List<SingArtistBean> singArtistBeen) {
                // Each entry becomes one section. artistList wins over labelList, and an entry with
                // both null is skipped. An empty list shows nothing.
                int t = singArtistBeen.size();
                for (int i = 0; i < t; i++) {
                    SingArtistBean recommendArtistBeen = singArtistBeen.get(i);
                    if (recommendArtistBeen.artistList != null) {
                        // The section header (title and action URL) is sent to the view before the
                        // artist list of the same entry.
                        view.showFollowResult(recommendArtistBeen.container_title, recommendArtistBeen.action_url);
                        view.showArtists(recommendArtistBeen.artistList);
                    } else if (recommendArtistBeen.labelList != null) {
                        view.showLabels(recommendArtistBeen.labelList);
                    }
                }
            }
        };
        api.fetchSingArtists(observer);
        // Tracked so that stop can cancel this request.
        disposables.add(observer.getDisposable());
    }

    @Override
    public void loadArtists() {
        BaseObserver<List<RecommendArtistBean>> observer = new BaseObserver<List<RecommendArtistBean>>() {
            @Override
            public void onComplete() {

            }

            // Failures of the repository read are ignored and the view gets no callback.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<RecommendArtistBean> recommendArtists) {
                view.showRecommendArtists(recommendArtists);
            }
        };
        // The repository read runs on the I/O scheduler and the result is observed on the main
        // thread, so showRecommendArtists is called on the UI thread.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<List<RecommendArtistBean>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<RecommendArtistBean>> e) throws Exception {
                // Only one value is emitted and onComplete is never signalled, so the observer's
                // onComplete is not reached; an exception thrown by the read goes to onError.
                e.onNext(repository.getRecommendArtists());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
        disposables.add(observer.getDisposable());
    }
}
