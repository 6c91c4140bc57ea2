/*
 * Loads a room's level info by room id and hands it to the view. start and refreshLevel both run
 * loadRoomLevel, and stop clears pending requests.
 */
package com.lorrenia.ktvlib.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.contract.RoomLevelContract;
import com.lorrenia.quasato.ktv.bean.RoomLevelBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;

public class RoomLevelPresenter implements RoomLevelContract.View2 {

    private RoomLevelContract.Presenter view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private long roomId;

    public RoomLevelPresenter(RoomLevelContract.Presenter view, long roomId) {
        this.view = view;
        this.roomId = roomId;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        loadRoomLevel();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refreshLevel() {
        loadRoomLevel();
    }

    public void loadRoomLevel() {
        // upgradeLevel is called on the view before every request, including refreshes.
        view.upgradeLevel();
        ApiSubscriber<RoomLevelBean> subscriber = new ApiSubscriber<RoomLevelBean>() {
            @Override
            public void onSuccess(RoomLevelBean roomLevelBean) {
                view.showLevel(roomLevelBean);
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                // API errors and network errors lead to the same loadLevel call; onFinish does
                // nothing.
                view.loadLevel();
            }

            @Override
            public void onNetworkError() {
                view.loadLevel();
            }

            @Override
            public void onFinish() {
            }
        };
        // Each call starts a new request without cancelling an earlier one; all of them are held
        // in disposables until stop.
        KtvHttpClient.instance.getApi()
                .getRoomLevelInfo(roomId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

}
