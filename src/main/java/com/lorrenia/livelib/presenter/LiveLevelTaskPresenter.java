/*
 * Fetches the broadcaster level tasks of one room and passes them to a view. start() calls
 * loadLiveLevelTasks, which sends the room id as a string to LiveApiRepository. A response with a
 * non-empty task list goes to showTask. Any other result or an error calls showLoading. stop()
 * disposes the pending request.
 */
package com.lorrenia.livelib.presenter;

import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.livelib.bean.LiveLevelTaskBean;
import com.lorrenia.livelib.contract.LiveTaskContract;
import com.lorrenia.livelib.network.LiveApiRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LiveLevelTaskPresenter implements LiveTaskContract.Presenter {
    private CompositeDisposable disposables;
    private LiveTaskContract.View2<LiveLevelTaskBean> view;
    private long roomId;

    public LiveLevelTaskPresenter(LiveTaskContract.View2<LiveLevelTaskBean> view, long roomId) {
        this.view = view;
        this.roomId = roomId;
    }

    @Override
    public void start() {
        loadLiveLevelTasks();
    }

    @Override
    public void stop() {
        disposeRequests();
    }

    protected void addDisposable(Disposable disposable) {
        // The composite is never recreated after stop() disposes it, so RxJava disposes at once
        // any request added later.
        if (disposables == null) disposables = new CompositeDisposable();
        disposables.add(disposable);
    }

    private void disposeRequests() {

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }


    public void loadLiveLevelTasks() {
        view.hideLoading();
        ResponseCallback<LiveLevelTaskBean> callback = new ResponseCallback<LiveLevelTaskBean>() {
            @Override
            public void onSuccess(LiveLevelTaskBean response) {
                if (response == null || response.data == null) {
                    view.showLoading();
                    return;
                }
                // Data with a null or empty levelTasks list counts as no data: showTask is skipped
                // and showLoading is called.
                if (response.data.levelTasks!=null&&!response.data.levelTasks.isEmpty()){
                    view.showTask(response);
                }else {
                    view.showLoading();

                }
            }

            @Override
            public void showError(int code, String message) {
                view.showLoading();
            }
        };

        ModelCallback<LiveLevelTaskBean> modelCallback = new ModelCallback<>(callback);
        LiveApiRepository.INSTANCE.getBroadcasterLevelTask(String.valueOf(roomId), modelCallback);
        addDisposable(modelCallback.getDisposable());
    }

}
