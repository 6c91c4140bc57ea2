/*
 * Drives a multi-voice party room screen from a shared KtvRoomState. start fetches the room's
 * extra data once and merges it into that state. It then fetches the viewer's relation to the
 * room, which the role checks and rule fields read. A login event makes the stream controller
 * leave and rejoin the room, and it refreshes the relation. Requests, the login subscription and a
 * one-shot heartbeat are held in one CompositeDisposable, which stop clears after logging the
 * leave.
 */
package com.lorrenia.ktvlib.presenter;

import android.util.Log;

import com.lorrenia.framework.App;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.RoomExtraContract;
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.data.PartyRoomStats;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.network.RequestException;
import com.lorrenia.ktvlib.network.ResponseObserver;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.settings.LogUploader;
import com.lorrenia.ktvlib.settings.PartyLogReporter;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.ktv.bean.RoomRelationBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatGetSongListRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LoginEvent;

import java.util.concurrent.TimeUnit;

public class MultiVoicePresenter implements RoomExtraContract.View2, MultiVoiceHost {
    private final RoomExtraContract.Presenter view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private long roomId;
    /**
     * Set on the first start and never reset, so start does its work at most once per instance,
     * even after stop.
     */
    private boolean started = false;
    private KtvRoomState roomData;
    /**
     * Taken from roomData.getRoomUser() in the constructor; stop logs the leave through it when it
     * is present.
     */
    private PartyLogReporter roomManager;

    public MultiVoicePresenter(RoomExtraContract.Presenter view, long roomId, KtvRoomState ktvRoomState) {
        this.view = view;
        this.roomData = ktvRoomState;
        this.roomManager = roomData.getRoomUser();
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        // Scheduling before roomId is assigned is harmless, because sendHeartbeat is static and
        // reads no instance state.
        scheduleHeartbeat();
        this.roomId = roomId;
        subscribeLoginEvents();
    }

    private void subscribeLoginEvents() {
        MultiVoicePresenter self = this;
        // Held in disposables, so login events stop being handled once stop clears them.
        disposables.add(UserManager.INSTANCE.observeLoginEvents()
                .subscribe(self::onLoginEvent));
    }

    private void onLoginEvent(LoginEvent event) throws Exception {
        // Leaves at once and rejoins one second later on the main thread; that delayed join is not
        // held in disposables, so stop does not cancel it.
        PartyMultiChatStreamController.INSTANCE.leaveRoom(roomId);
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(PartyMultiChatStreamController.INSTANCE::joinRoom, 1000L, TimeUnit.MILLISECONDS);
        // fetchRoomRelation reads getRoom().id, so it runs only when a room is present.
        if (getRoom() != null) {
            fetchRoomRelation();
        }
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Without a network only a tip is shown; since started is already true, a later start will
        // not retry the fetch.
        if (!NetworkUtils.isNetworkConnected(App.INSTANCE)) {
            view.showTip(App.INSTANCE.getString(R.string.network_error));
        } else {
            fetchRoomInfo();
        }
    }

    private void scheduleHeartbeat() {
        // Runs once, not repeatedly: reportPageOpen fires ten seconds after construction unless
        // stop clears it first.
        disposables.add(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                .scheduleDirect(MultiVoicePresenter::sendHeartbeat, 10L, TimeUnit.SECONDS));
    }

    private static void sendHeartbeat() {
        PartyRoomStats.INSTANCE.reportPageOpen();
    }

    @Override
    public void stop() {
        // Logs the leave only when both the reporter and the room state exist, and does so before
        // the subscriptions are cleared.
        if (roomManager != null && roomData != null) {
            roomManager.logLeaveRoom("initiative");
        }
        disposables.clear();
    }

    public RoomRelationBean getRoomRelation() {
        return roomData.getRelation();
    }

    private RoomBean getRoom() {
        return roomData.getRoom();
    }


    /**
     * Role checks read relation flags under other names: owner is founder, admin is co-founder,
     * host is admin. With no relation, all three are false.
     */
    @Override
    public boolean isOwner() {
        return getRoomRelation() != null && getRoomRelation().isFounder();
    }

    @Override
    public boolean isAdmin() {
        return getRoomRelation() != null && getRoomRelation().isCoFounder();
    }

    @Override
    public boolean isHost() {
        return getRoomRelation() != null && getRoomRelation().isAdmin();
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public void kickUser(String userId) {
        try {
            // Sends a removeSinger request; Long.valueOf throws NumberFormatException for a null
            // or non-numeric id, the catch swallows it, and then no request is sent and no toast
            // is shown.
            disposables.add(RoomManager.INSTANCE.removeSinger(Long.valueOf(userId))
                    .subscribe(MultiVoicePresenter::onRemoveRoomSuccess, MultiVoicePresenter::onRemoveRoomError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    private static void onRemoveRoomSuccess(SMGatewayResponse res) throws Exception {
        ToastUtilsKt.showToastResId(R.string.party_remove_room_success);
    }

    private static void onRemoveRoomError(Throwable throwable) throws Exception {
        // A RequestException carrying ERR_NO_AUTH gets the guardian tip; any other failure gets
        // the generic removal-failed long toast.
        if (throwable instanceof RequestException
                && ((RequestException) throwable).errCode == RequestException.ERR_NO_AUTH) {
            ToastUtilsKt.showToastResId(R.string.party_remove_guardian_from_room_tips);
        } else {
            ToastUtilsKt.showLongToastResId(R.string.party_queue_option_remove_singer_failed);
        }
    }

    @Override
    public long getHostStatus() {
        // Returns the room's level, or 0 while no room is loaded.
        return getRoom() != null ? getRoom().level : 0;
    }


    @Override
    public int getMultiChatPermission() {
        // Returns roomMode, falling back to 0 the same way when no room is loaded.
        return getRoom() != null ? getRoom().roomMode : 0;
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public void showShareDialog() {

    }

    @Override
    public void refreshFollow() {
        RoomManager.INSTANCE.getSeatSongList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<SeatGetSongListRes>() {
                    @Override
                    public void onSuccess(SeatGetSongListRes data) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Precondition: getRoom() must be non-null, because the request reads its id; both callers
     * check this first.
     */
    private void fetchRoomRelation() {
        ApiSubscriber<RoomRelationBean> subscriber = new ApiSubscriber<RoomRelationBean>() {
            @Override
            public void onSuccess(RoomRelationBean roomRelationBean) {
                // Stores the relation in room state and copies its join and sing rules onto the
                // room, then posts a RoomInfoChangedEvent for this room on RxBus.
                if (roomRelationBean != null && getRoom() != null) {
                    roomData.setRelation(roomRelationBean);
                    getRoom().joinRule = roomRelationBean.joinRule;
                    getRoom().singRule = roomRelationBean.singRule;
                    RxBus.getInstance().post(new RoomInfoChangedEvent(getRoomId(), null, 0));
                }
            }

            // API errors and network failures are ignored, so the previous relation stays in
            // place.
            @Override
            public void showError(int code, String message) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onNetworkError() {

            }
        };
        KtvHttpClient.instance.getApi()
                .accessRoom(getRoom().id)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }


    /**
     * Requests the room's extra data by id and sourceType; does nothing when no room is loaded.
     */
    public void fetchRoomInfo() {
        ApiSubscriber<RoomExtraBean> subscriber = new ApiSubscriber<RoomExtraBean>() {

            @Override
            public void onSuccess(RoomExtraBean roomExtraBean) {
                if (roomExtraBean != null
                        && roomExtraBean.room != null
                        && getRoom() != null) {
                    if (view != null) {
                        view.showExtra(roomExtraBean);
                    }
                    // Merges in this order: guardian, then room, then the extra data, then
                    // readiness from canChorus, all guarded by the room checks above.
                    roomData.addGuardian(roomExtraBean.room.getGuardian());
                    roomData.updateRoom(roomExtraBean.room);
                    roomData.updateRoomExtra(roomExtraBean);
                    roomData.setReady(roomExtraBean.canChorus);
                    // Each config flag triggers its own upload, so one reply may start both.
                    if (roomExtraBean.config != null && roomExtraBean.config.sdklog) {
                        LogUploader.uploadKtvLog();
                    }
                    if (roomExtraBean.config != null && roomExtraBean.config.zorrolog) {
                        LogUploader.uploadZorroLog();
                    }
                }
            }

            @Override
            public void showError(int code, String message) {
                Log.w("MultiVoicePresenter", "onApiError: code = " + code + ", message = " + message);
            }

            @Override
            public void onNetworkError() {
                Log.w("MultiVoicePresenter", "onNetError: ");
            }

            // Chains the relation fetch after the room request, so relation data follows room
            // info; getRoom() was non-null when the request was sent.
            @Override
            public void onFinish() {
                view.loadExtra();
                fetchRoomRelation();
            }
        };
        if (getRoom() != null) {
            KtvHttpClient.instance.getApi()
                    .getKtvRoom(getRoom().id, getRoom().sourceType)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber);
            // CompositeDisposable.add rejects null, so the disposable is added only when one
            // exists.
            if (subscriber.getDisposable() != null) {
                disposables.add(subscriber.getDisposable());
            }
        }
    }


}
