/*
 * Submits completion of one room task by posting taskId and the request bean, and hands the
 * returned result to the view's showItems. hideLoading is called on the view before the request,
 * and showLoading after data, an error or a network error; a network error also calls loadMore.
 * stop clears any pending request through the shared disposables.
 */
package com.lorrenia.ktvlib.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.contract.ItemListContract;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.RoomTaskBoxRequestBean;
import com.lorrenia.quasato.online.bean.RoomTaskBoxResultBean;

public class TaskBoxPresenter implements ItemListContract.View2 {
    private ItemListContract.Presenter<RoomTaskBoxResultBean> view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Sent unchanged with each submission; each start posts it again.
     */
    private long taskId = 0;
    private RoomTaskBoxRequestBean request;

    public TaskBoxPresenter(ItemListContract.Presenter<RoomTaskBoxResultBean> view, long taskId, RoomTaskBoxRequestBean request) {
        this.view = view;
        disposables = new io.reactivex.disposables.CompositeDisposable();
        this.taskId = taskId;
        this.request = request;
    }


    @Override
    public void start() {
        submitTask();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    /**
     * Callbacks run in the same order for every outcome: showItems or showError or loadMore first,
     * then showLoading.
     */
    public void submitTask() {
        view.hideLoading();
        ApiSubscriber<RoomTaskBoxResultBean> subscriber = new ApiSubscriber<RoomTaskBoxResultBean>() {
            @Override
            public void onData(RoomTaskBoxResultBean roomTaskBoxResultBeanRoomResultBaseBean) {
                view.showItems(roomTaskBoxResultBeanRoomResultBaseBean);
            }

            @Override
            public void onFinish() {
                view.showLoading();
            }

            @Override
            public void showError(int errorCode, String error) {
                view.showError(errorCode, error);
                view.showLoading();
            }

            @Override
            public void onNetworkError() {
                view.loadMore();
                view.showLoading();
            }
        };
        KtvHttpClient.instance.getApi().postPartyTaskComplete(taskId, request).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }
}
