/*
 * Feeds a song's party screen from three independent requests for songId, all started together by
 * start: the song detail, solo jump info, and party recommendations. The detail and recommendation
 * requests go through the injected API client with BaseObserver callbacks. The jump info comes
 * from the application component's HTTP client as a stream subscribed with two lambdas. Every
 * disposable goes into one CompositeDisposable that stop clears, and loadParties makes no request,
 * only passing source and songId to the view.
 */
package com.lorrenia.quasato.presenter;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.bean.SongPartyRecommendBean;
import com.lorrenia.quasato.share.model.SoloJumpInfoModel;
import com.lorrenia.quasato.settings.LivePartyContract;
import com.lorrenia.quasato.sing.bean.SongBean;

import javax.inject.Inject;

/**
 * 获取 派队 的 Presenter
 */

public class SongPartyPresenter implements LivePartyContract.LivePartyPresenter {

    @Inject
    QuasatoApiClient api;

    private LivePartyContract.LivePartyView view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private String source;
    private String songId;

    public SongPartyPresenter(String source, String songId, LivePartyContract.LivePartyView view) {
        this.source = source;
        this.songId = songId;
        this.view = view;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        // Must come first because loadSongDetail and loadPartyRecommend read the injected api
        // field; loadSoloJumpInfo does not use it.
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        loadSongDetail();
        loadSoloJumpInfo();
        loadPartyRecommend();
    }

    private void loadPartyRecommend() {
        BaseObserver<SongPartyRecommendBean> observer = new BaseObserver<SongPartyRecommendBean>() {
            @Override
            public void onNext(SongPartyRecommendBean songPartyRecommendBeen) {
                // Only the whole response is checked; partyItemList is passed on as it is, even if
                // it is null.
                if (songPartyRecommendBeen != null) {
                    view.showParties(songPartyRecommendBeen.partyItemList);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        };
        api.fetchSongLivePeople(songId, "0", observer);
        disposables.add(observer.getDisposable());
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadParties() {
        view.showJoinResult(source, songId);
    }

    public void loadSoloJumpInfo() {
        // No schedulers are set here, so the callbacks run on whatever thread the returned stream
        // uses. Errors go to logError, which does nothing, so a failure leaves the view without
        // jump info; passing an error consumer means a failure does not reach RxJava's default
        // error handling.
        disposables.add(QuasaToApplication.getAppComponent().getHttpClient().fetchSoloJumpInfo(songId, "song_view").subscribe(
                (SoloJumpInfoModel model) -> showJumpInfo(model),
                (Throwable t) -> logError(t)
        ));
    }

    /**
     * Declared to throw Exception so it can be called from an RxJava consumer lambda, whose accept
     * method may throw.
     */
    private void showJumpInfo(SoloJumpInfoModel model) throws Exception {
        view.showSoloJump(model);
    }

    private static void logError(Throwable t) throws Exception {

    }

    public void loadSongDetail() {
        BaseObserver<SongBean> observer = new BaseObserver<SongBean>() {

            @Override
            public void onNext(SongBean songBean) {
                view.showSong(songBean);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // Only errors from this request reach the user, as a message; the other two loads
                // fail without any view callback.
                view.showMessage(e.getMessage());
            }
        };
        api.fetchSongDetail(songId, observer);
        disposables.add(observer.getDisposable());
    }
}
