/*
 * Loads the admins of one live room into a list view and removes an admin on request. start()
 * calls loadAdmins, which shows loading and requests the list through LiveApiRepository. Each
 * returned user becomes a UserInfo tagged with the Admin role, and the list goes to the view.
 * removeAdmin calls the server and reloads the list on success. Each request's disposable goes
 * into one CompositeDisposable, which stop() disposes.
 */
package com.lorrenia.livelib.presenter;

import android.util.Log;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.live.model.response.BaseResponse;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveAdminListResponse;
import com.lorrenia.livelib.contract.LiveFeedContract;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.BaseUserModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LiveAdminPresenter implements LiveFeedContract.Presenter {
    /**
     * Created lazily by addDisposable and holds the subscriptions of pending requests.
     */
    private CompositeDisposable disposables;
    private LiveFeedContract.View2<UserInfo> view;

    private long roomId;

    public LiveAdminPresenter(LiveFeedContract.View2<UserInfo> view, long liveId) {
        this.view = view;
        this.roomId = liveId;
    }

    @Override
    public void start() {
        loadAdmins();
    }

    @Override
    public void stop() {
        disposeRequests();
    }

    protected void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable at once disposes anything added to it, so after stop() a
        // new one is made and later requests stay tracked.
        if (disposables == null || disposables.isDisposed()) disposables = new CompositeDisposable();
        disposables.add(disposable);
    }

    private void disposeRequests() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public void loadAdmins() {
        view.showLoading();
        Log.d("admin","mRoomId: "+roomId);
        ResponseCallback<LiveAdminListResponse> callback = new ResponseCallback<LiveAdminListResponse>() {
            @Override
            public void onSuccess(LiveAdminListResponse response) {
                Log.e("admin","getAdmins success object="+response.toString());
                List<? extends BaseUserModel> admins = response.data.admin;
                // A null or empty admin list only hides loading; showList is not called, so the
                // view keeps what it showed before.
                if (admins == null || admins.size() == 0) {
                    view.hideLoading();
                    return;
                }
                List<UserInfo> adminInfos = new ArrayList<>();
                for (BaseUserModel user : admins) {
                    // Each admin gets its own one-element roles list holding only the Admin role
                    // id.
                    List<Integer> roles = new ArrayList<>();
                    roles.add(KTVMemberRole.Admin.getId());
                    UserInfo userInfo = UserInfo.parseFromUserModel(user);
                    userInfo.roles=roles;
                    adminInfos.add(userInfo);
                }
                if (adminInfos.size() == 0) {
                    view.hideLoading();
                    return;
                }

                view.showList(adminInfos);
            }

            @Override
            public void showError(int code, String message) {
                view.showError(code, message);
            }
        };
        ModelCallback<LiveAdminListResponse> modelCallback = new ModelCallback<>(callback);
        LiveApiRepository.INSTANCE.getLiveAdminList(roomId, modelCallback);

        addDisposable(modelCallback.getDisposable());
    }

    /**
     * The roomId field is sent first and this parameter second to removeLiveAdmin.
     */
    public void removeAdmin(long roomId) {
        ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                //refresh list
                loadAdmins();
                // The list reload is started before the success message is shown; on failure only
                // the server message is shown and the list is not reloaded.
                view.showMessage(ResourceUtils.getString(R.string.party_remove_admin_success_tip));
            }

            @Override
            public void showError(int code, String message) {
                view.showMessage(message);
            }
        };
        ModelCallback<BaseResponse> modelCallback = new ModelCallback<>(callback);
        LiveApiRepository.INSTANCE.removeLiveAdmin(this.roomId, roomId, modelCallback);
        addDisposable(modelCallback.getDisposable());
    }
}
