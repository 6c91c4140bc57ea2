/*
 * Loads task info for the view's current room and shows progress while the request runs. reload is
 * the entry point, and stop clears any pending request.
 */
package com.lorrenia.ktvlib.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.contract.RoomItemContract;
import com.lorrenia.quasato.ktv.bean.TaskInfoBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;

public class TaskInfoPresenter implements RoomItemContract.View2 {

    private RoomItemContract.Presenter<TaskInfoBean> view;
    io.reactivex.disposables.CompositeDisposable disposables;

    public TaskInfoPresenter(RoomItemContract.Presenter<TaskInfoBean> view) {
        this.view = view;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void reload() {
        loadTaskInfo();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    public void loadTaskInfo() {
        // Progress is shown before the room check, so each path below must hide it again.
        view.showProgress();
        ApiSubscriber<TaskInfoBean> subscriber = new ApiSubscriber<TaskInfoBean>() {
            @Override
            public void onSuccess(TaskInfoBean taskInfoBean) {
                view.showRoom(taskInfoBean);
            }

            @Override
            public void onFinish() {
                // Hides progress after a reply; the error handlers also hide it themselves.
                view.hideProgress();
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                // API errors pass code and message to the view before hiding progress; network
                // errors call onRefresh instead.
                view.showRoomError(errorCode, errorMessage);
                view.hideProgress();
            }

            @Override
            public void onNetworkError() {
                view.onRefresh();
                view.hideProgress();
            }
        };
        // The request needs the current room's id; without a room no request is sent and the
        // progress shown above is hidden at once.
        if (view != null && view.currentRoom() != null) {
            KtvHttpClient.instance.getApi()
                    .getKtvTaskInfo(view.currentRoom().id)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber);
            disposables.add(subscriber.getDisposable());
        } else {
            view.hideProgress();
        }
    }

}
