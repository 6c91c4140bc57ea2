/*
 * Drives the singing panel: loads the current song's details and lyrics, shows before- and
 * after-singing tips once follow states are known, tracks the room's sing privilege, and runs a
 * one-time guide countdown. Network calls go through the shared HTTP client and each subscription
 * joins one CompositeDisposable, so stop cancels in-flight requests along with the countdown and
 * the lyric download. Results are pushed back through the field named view. stop clears work
 * without resetting started, so a later start does not restart the countdown.
 */
package com.lorrenia.ktvlib.presenter;

import android.text.TextUtils;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.UserSongContract;
import com.lorrenia.ktvlib.data.PartyPrefs;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.quasato.general.recorder.LyricDownloader;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.BaseResponseBean;
import com.lorrenia.quasato.online.bean.FollowRelationBean;
import com.lorrenia.quasato.online.bean.KtvFamilyRoomPrivilege;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.concurrent.TimeUnit;

public class KtvSingPresenter implements UserSongContract.View2, LyricDownloader.LyricCallback {

    private UserSongContract.Presenter view;

    /**
     * Holds the request subscriptions; stop clears it, which disposes them but leaves the
     * container usable for later requests.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Set only when a song response carries a lyric file name; reset to null when the uid changes,
     * so getUserSong returns null until the new song loads.
     */
    private GetUserSongResponse currentSong;

    private boolean started = false;
    /**
     * Starts at 0, so a first updateSong with uid 0 loads nothing.
     */
    private long lastUid = 0;

    /**
     * Length of the guide countdown in seconds; 120 is two minutes.
     */
    private int countdownSeconds = 120;
    private io.reactivex.disposables.Disposable countdownDisposable;

    private LyricDownloader lyricDownloader;

    public KtvSingPresenter(UserSongContract.Presenter view) {
        this.view = view;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.lyricDownloader = new LyricDownloader();
    }

    @Override
    public void start() {
        // Guards against double start; started is never reset, so the countdown is considered at
        // most once per instance.
        if (!started) {
            started = true;
            maybeStartCountdown();
        }
    }

    @Override
    public void stop() {
        cancelCountdown();
        disposables.clear();
        lyricDownloader.cancel();
    }

    @Override
    public void updateSong(long version, long uid) {
        // Cleared only when the uid changes, so the loaded song is kept for a repeated uid.
        if (lastUid != uid) {
            currentSong = null;
            lastUid = uid;
            loadSongs(version);
        }
    }

    @Override
    public void onFailure(int code, String message) {

    }

    @Override
    public void onLyricLoaded(LyricInfo lyricInfo) {
        if (lyricInfo != null) {
            view.showLyricInfo(lyricInfo);
        } else {
            view.showSongName("get null lyric!");
        }
    }

    private void loadSongs(long version) {
        // The version argument is used directly as the song id for the request and for the lyric
        // download.
        long songId = version;
        ApiSubscriber<GetUserSongResponse> subscriber = new ApiSubscriber<GetUserSongResponse>() {

            @Override
            public void onData(GetUserSongResponse response) {
                // A response without a lyric file name counts as missing: currentSong stays null
                // and the name line shows an error text instead.
                if (response != null
                        && !TextUtils.isEmpty(response.getLyrics_FileName())) {
                    currentSong = response;
                    downloadLyric(String.valueOf(songId), response.getLyrics_FileName());
                } else {
                    view.showSongName("get a null song detail!");
                }
            }

            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFinish() {

            }
        };
        KtvHttpClient.instance.getApi()
                .getSongs(String.valueOf(songId), 4, "audio", "", 1)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        // Tracked so stop cancels the request if it is still running.
        this.disposables.add(subscriber.getDisposable());
    }

    private void downloadLyric(String songId, String lyricUrl) {
        // Skips the download when the downloader already holds this song id; otherwise the
        // previous download is cancelled before the new one starts.
        if (!lyricDownloader.isSameSong(songId)) {
            lyricDownloader.cancel();
            lyricDownloader.download(lyricUrl, songId, this);
        }
    }

    private void startCountdown() {
        // Waits on the io scheduler and delivers on the main thread, where onCountdownFinished
        // touches the view.
        countdownDisposable = io.reactivex.Observable.timer(countdownSeconds, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownFinished);
    }

    private void onCountdownFinished(Long aLong) throws Exception {
        view.onLoad();
        // Clearing the preference makes maybeStartCountdown skip the countdown in any start that
        // reads it afterwards.
        PartyPrefs.INSTANCE.setNeedShowPartyGuardianGuide(false);
        // Disposes the finished timer subscription; cancelCountdown ignores one already disposed.
        cancelCountdown();
    }

    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    private void maybeStartCountdown() {
        if (PartyPrefs.INSTANCE.isNeedShowPartyGuardianGuide()) {
            startCountdown();
        }
    }

    @Override
    public GetUserSongResponse getUserSong() {
        return currentSong;
    }

    @Override
    public void setSinger(Singer singer, boolean needSing) {
        if (singer == null || singer.getUserInfo() == null) {
            return;
        }
        int stringId;
        if (needSing) {
            stringId = R.array.ktv_before_singing_tips;
        } else {
            stringId = R.array.ktv_after_singing_tips;
        }
        // Tip delay: 5000 ms before singing, 10000 ms after; passed unchanged to every sendLyric
        // call below.
        long delay = needSing ? 5 * 1000 : 10 * 1000;
        final UserInfo user = singer.getUserInfo();
        // A chorus partner exists only when queueExtra is present; its user info is looked up
        // through SmGatewayManager by chorus uid and name.
        final UserInfo chorusUser = singer.queueExtra != null
                ? SmGatewayManager.getInstance().getUserInfo(singer.queueExtra.chorus_uid, singer.queueExtra.chorusName)
                : null;
        if (chorusUser != null) {
            // True when that user's follow state is -1 or the user is null; a check is requested
            // if either of the two needs one.
            final boolean userFollow = isNotFollowing(user);
            final boolean chorusFollow = isNotFollowing(chorusUser);
            if (userFollow || chorusFollow) {
                // Both checks start on the io scheduler so they run in parallel; zip below pairs
                // their results.
                io.reactivex.Observable<FollowRelationBean> followUser = KtvHttpClient.instance.getApi().checkFollow(String.valueOf(user.uid))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
                io.reactivex.Observable<FollowRelationBean> followChorus = KtvHttpClient.instance.getApi().checkFollow(String.valueOf(chorusUser.uid))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
                ApiSubscriber<FollowRelationBean[]> subscriber = new ApiSubscriber<FollowRelationBean[]>() {
                    @Override
                    public void onData(FollowRelationBean[] followRelationBeans) {
                        if (followRelationBeans != null && followRelationBeans.length >= 2) {
                            FollowRelationBean userRelation = followRelationBeans[0];
                            FollowRelationBean chorusRelation = followRelationBeans[1];
                            SmGatewayManager.getInstance().updateFollowState(user.uid, userRelation.isFollowed());
                            SmGatewayManager.getInstance().updateFollowState(chorusUser.uid, chorusRelation.isFollowed());

                            // Written back as 1 or 0, neither of which is -1, so these UserInfo
                            // objects are not checked again on the next setSinger.
                            user.followState = userRelation.isFollowed() ? 1 : 0;
                            chorusUser.followState = chorusRelation.isFollowed() ? 1 : 0;
                            view.swapUsers(user, chorusUser);
                            // The third argument is true whenever a follow check completed or
                            // timed out, and !needSing when no check was needed.
                            view.sendLyric(delay, pickRandomTip(stringId), true);
                        }
                    }

                    @Override
                    public void showError(int errorCode, String error) {

                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFinish() {

                    }
                };

                // On timeout the tip is shown without waiting for the follow states.
                io.reactivex.Observable.zip(followUser, followChorus, this::pairOf)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .timeout(2000, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), timer -> onFollowTimeout(delay, stringId, timer))
                        .subscribe(subscriber);
                this.disposables.add(subscriber.getDisposable());
            } else {
                // Both follow states already known: no request, tip sent at once.
                view.sendLyric(delay, pickRandomTip(stringId), !needSing);
            }
        } else {
            if (isNotFollowing(user)) {
                ApiSubscriber<FollowRelationBean> subscriber = new ApiSubscriber<FollowRelationBean>() {
                    @Override
                    public void onData(FollowRelationBean followRelationBean) {
                        // Only the single singer is updated here: its is_follow flag, its user
                        // info's followState and the gateway's copy, before the info is shown
                        // again with the tip.
                        singer.is_follow = followRelationBean.isFollowed();
                        if (singer.getUserInfo() != null) {
                            singer.getUserInfo().followState = followRelationBean.isFollowed() ? 1 : 0;
                        }
                        SmGatewayManager.getInstance().updateFollowState(singer.uid, singer.is_follow);
                        view.showUserInfo(singer.getUserInfo());
                        view.sendLyric(delay, pickRandomTip(stringId), true);
                    }

                    @Override
                    public void showError(int errorCode, String error) {

                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFinish() {

                    }
                };

                KtvHttpClient.instance.getApi().checkFollow(String.valueOf(user.uid))
                        .compose(RxCache.passThroughTransformer())
                        .timeout(2000, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), timer -> onCheckTimeout(delay, stringId, timer))
                        .subscribe(subscriber);
                this.disposables.add(subscriber.getDisposable());
            } else {
                view.sendLyric(delay, pickRandomTip(stringId), !needSing);
            }
        }
    }

    /**
     * Follow states are not written on this path, so any -1 stays and that user is checked again
     * on the next setSinger.
     */
    private void onFollowTimeout(long delay, int stringId, io.reactivex.Observer<?> timer) {
        view.sendLyric(delay, pickRandomTip(stringId), true);
    }

    private void onCheckTimeout(long delay, int stringId, io.reactivex.Observer<?> timer) {
        view.sendLyric(delay, pickRandomTip(stringId), true);
    }

    @Override
    public void onSongChanged() {
        RoomBean room = RoomManager.INSTANCE.getRoom();
        // No room, no request: the sing control keeps its last state.
        if (room == null) {
            return;
        }

        ApiSubscriber<BaseResponseBean<KtvFamilyRoomPrivilege>> subscriber = new ApiSubscriber<BaseResponseBean<KtvFamilyRoomPrivilege>>() {
            @Override
            public void onData(BaseResponseBean<KtvFamilyRoomPrivilege> bean) {
                // Any missing level leaves the sing control unchanged; only a complete response
                // toggles it.
                if (bean != null && bean.data != null && bean.data.upperLimitStatus != null) {
                    view.setSingEnabled(bean.data.upperLimitStatus.isPrivilegeOpening());
                }
            }

            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFinish() {

            }
        };

        io.reactivex.disposables.Disposable subscription = KtvHttpClient.instance.getApi()
                .getFamilyRoomPrivilege(String.valueOf(room.id))
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(subscriber)
                .getDisposable();
        disposables.add(subscription);
    }

    private String pickRandomTip(int stringId) {
        String[] tips = ResourceUtils.getStringArray(stringId);
        // Index is randomInt modulo the array length; for example 4 tips and randomInt 10 give
        // index 2.
        return tips[ScreenUtils2.randomInt() % tips.length];
    }

    private boolean isNotFollowing(UserInfo user) {
        if (user == null) {
            return true;
        }
        // Only -1 counts; 0 and 1, as written by the follow checks above, both mean the state is
        // known.
        return user.followState == -1;
    }

    private FollowRelationBean[] pairOf(FollowRelationBean a, FollowRelationBean b) {
        // Order matters: index 0 is the singer and 1 the chorus partner, as read in onData.
        return new FollowRelationBean[]{a, b};
    }
}
