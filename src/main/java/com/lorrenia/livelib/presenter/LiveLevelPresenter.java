/*
 * Fetches the broadcaster level of one room and passes it to a view. start() calls loadLiveLevel,
 * which sends the room id as a string to LiveApiRepository. A response with data goes to
 * showLiveLevel. A null response, missing data or an error calls showLoading instead. stop()
 * disposes the pending request.
 */
package com.lorrenia.livelib.presenter;

import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.livelib.bean.LiveLevelBean;
import com.lorrenia.livelib.contract.LiveLevelContract;
import com.lorrenia.livelib.network.LiveApiRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LiveLevelPresenter implements LiveLevelContract.Presenter {
    private CompositeDisposable disposables;
    private LiveLevelContract.View2<LiveLevelBean> view;
    private long roomId;


    public LiveLevelPresenter(LiveLevelContract.View2<LiveLevelBean> view, long roomId) {
        this.view = view;
        this.roomId = roomId;
    }

    @Override
    public void start() {
        loadLiveLevel();
    }

    @Override
    public void stop() {
        disposeRequests();
    }

    protected void addDisposable(Disposable disposable) {
        // Once stop() has disposed the composite it is not replaced, and RxJava disposes anything
        // added to a disposed composite at once, so a request started after stop() is cancelled
        // immediately.
        if (disposables == null) disposables = new CompositeDisposable();
        disposables.add(disposable);
    }

    private void disposeRequests() {

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }


    public void loadLiveLevel() {
        // Loading is hidden before the request is sent; the callbacks switch it back on only when
        // no data arrives.
        view.hideLoading();
        ResponseCallback<LiveLevelBean> callback = new ResponseCallback<LiveLevelBean>() {
            @Override
            public void onSuccess(LiveLevelBean response) {
                if (response == null || response.data == null) {
                    view.showLoading();
                    return;
                }
                if (response.data!=null){
                    view.showLiveLevel(response);
                }else {
                    view.showLoading();

                }
            }

            @Override
            public void showError(int code, String message) {
                view.showLoading();
            }
        };

        ModelCallback<LiveLevelBean> modelCallback = new ModelCallback<>(callback);
        LiveApiRepository.INSTANCE.getBroadcasterLevel(String.valueOf(roomId), modelCallback);
        addDisposable(modelCallback.getDisposable());
    }

}
