/*
 * Loads the users of a live video call list for the current live and shows them in a paged list
 * view. The type chosen at construction picks the source: the connect wait list or the audience.
 * The first page replaces the shared userList. For the audience, loadAudienceList appends further
 * pages while the server returns a non-empty paging token. deleteCallUsers removes users and then
 * reloads the first page. All subscriptions share one CompositeDisposable that stop() clears.
 */
package com.lorrenia.livelib.presenter;

import android.text.TextUtils;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.livelib.bean.LiveConnectUserBean;
import com.lorrenia.livelib.bean.LiveVideoCallDeleteListBean;
import com.lorrenia.livelib.contract.LiveRoomContract;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class LiveVideoCallPresenter implements LiveRoomContract.Presenter {
    private LiveRoomContract.View2<LiveConnectUserModel> view;
    private CompositeDisposable disposables;
    /**
     * Paging token from the last response: when it is non-empty it is passed to
     * getLiveConnectAudienceMore and more can be loaded.
     */
    private String callback;
    private String tag = "LiveVideoCallPresenter";
    /**
     * "waitlist" loads the connect list and any other value loads the audience; only
     * "audiencelist" allows further pages.
     */
    String type;
    /**
     * Created in start(), so start() must run before any result arrives; first-page loads replace
     * its contents and later pages append to it.
     */
    ArrayList<LiveConnectUserModel> userList;

    public LiveVideoCallPresenter(LiveRoomContract.View2<LiveConnectUserModel> view, String type) {
        this.view = view;
        this.type = type;
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {
        userList=new ArrayList<>();
        loadCallUsers();
    }


    @Override
    public void stop() {
        // clear() rather than dispose() keeps the composite usable, so requests made after stop()
        // are still tracked.
        disposables.clear();
    }

    public void loadCallUsers() {
        view.showLoading();
        BaseObserver<LiveConnectUserBean> observer = new BaseObserver<LiveConnectUserBean>() {
            @Override
            public void onSuccess(LiveConnectUserBean value) {
                callback = value.callback;
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.log(tag, "userList=" + JsonUtils.toJson(value.userList));
                }
                // An empty result clears the shown userList and ends the refresh.
                if (value.userList==null||value.userList.isEmpty()){
                    userList.clear();
                    view.showList(userList);
                    view.onRefreshComplete();
                    return;
                }
                // A first-page load replaces the whole list, which drops any pages appended
                // earlier.
                userList.clear();
                userList.addAll(value.userList);
                view.showList(userList);
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(0, e.getMessage());
            }

            @Override
            public void onComplete() {
                view.hideLoading();
                // hasMore follows the token set in onSuccess: an empty or null token turns loading
                // more off.
                if (!TextUtils.isEmpty(callback)) {
                    view.setHasMore(true);
                }else {
                    view.setHasMore(false);
                }
            }
        };
        if (type.equals("waitlist")) {
            LiveApiRepository.INSTANCE.getLiveConnectList(LiveManager.INSTANCE.getLiveId())
                    .subscribe(observer);

            disposables.add(observer.getDisposable());
        } else {
            LiveApiRepository.INSTANCE.getLiveConnectAudience(LiveManager.INSTANCE.getLiveId(), 1).subscribe(observer);
            disposables.add(observer.getDisposable());
        }
    }

    public void loadAudienceList(){
        // Without a token there is no next page, so loading more is switched off and no request is
        // sent.
        if (TextUtils.isEmpty(callback)) {
            view.setHasMore(false);
        } else if (type.equals("audiencelist")) {
                BaseObserver<LiveConnectUserBean> observer = new BaseObserver<LiveConnectUserBean>() {
                    @Override
                    public void onSuccess(LiveConnectUserBean value) {
                        callback = value.callback;
                        // Later pages are appended, and a null page still shows the current list
                        // again.
                        if (value.userList != null) {
                            userList.addAll(value.userList);
                        }
                        view.showList(userList);
                        if (!TextUtils.isEmpty(callback)){
                            view.setHasMore(true);
                        }else {
                            view.setHasMore(false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error leaves the token unchanged and keeps loading more on, so the
                        // same page can be requested again.
                        view.setHasMore(true);
                    }

                    @Override
                    public void onComplete() {
                        view.setHasMore(!TextUtils.isEmpty(callback));
                    }
                };
                LiveApiRepository.INSTANCE.getLiveConnectAudienceMore(callback).subscribe(observer);
                disposables.add(observer.getDisposable());
        }
    }


    public void deleteCallUsers(List<String> users) {
        view.showLoading();
        BaseObserver<EmptyResponse> observer = new BaseObserver<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse value) {
                // Both success and completion call loadCallUsers to refresh the list after
                // deletion.
                loadCallUsers();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(0, e.getMessage());
            }

            @Override
            public void onComplete() {
                loadCallUsers();
            }
        };
        // The given user ids are wrapped in a request body for the current live's connect list.
        LiveVideoCallDeleteListBean deleteListBean = new LiveVideoCallDeleteListBean(users);
        LiveApiRepository.INSTANCE.deleteLiveConnectList(LiveManager.INSTANCE.getLiveId(), deleteListBean).subscribe(observer);
        disposables.add(observer.getDisposable());
    }
}
