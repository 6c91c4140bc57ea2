/*
 * A dialog that lists users waiting to join a call and reports which one the host picks.
 * showCallers takes the pending callers and the connection model and fetches full profiles for
 * their uids from LiveApiRepository on an IO thread. Only then does it show the dialog and fill
 * the adapter on the main thread. A row selection goes to onUserSelected, which forwards the user
 * with the stored connection model to the CallUserSelectListener. Dismissing the dialog clears
 * that listener.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.LongSparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveCallerBean;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.adapter.LiveCallerUserAdapter;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VideoCallListDialog extends ResizableDialog implements View.OnClickListener {

    private CallUserSelectListener listener;
    private LiveCallerUserAdapter callerAdapter;
    private XRecyclerView callerList;
    private TextView cancelView;
    private ImageView closeView;
    private LiveConnectUserModel connectUser;

    public VideoCallListDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_room_dialog_videocall_list;
    }

    @Override
    public void configureWindow(Window window) {
        cancelView = window.findViewById(R.id.txt_cancel);
        closeView = window.findViewById(R.id.iv_close);

        cancelView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        callerAdapter = new LiveCallerUserAdapter(getActivity().getApplicationContext());
        // Row selections from the adapter are routed through onUserSelected with the UserModel for
        // that row.
        callerAdapter.setOnUserSelectListener((user) -> onUserSelected(user));
        callerList = window.findViewById(R.id.live_videocall_recycler);
        callerList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        callerList.setAdapter(callerAdapter);
        // Pull-to-refresh and load-more are both off, so the list holds only the batch that
        // showCallers loads.
        callerList.setPullRefreshEnabled(false);
        callerList.setLoadingMoreEnabled(false);
    }

    private void onUserSelected(UserModel user) {

        // A selection is dropped in three cases: no listener is set, the dialog has been dismissed
        // (which nulls the listener), or no connection model is stored.
        if (listener != null && user != null && connectUser != null) {
            listener.onCallUserSelected(user, connectUser);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the bound views, so only the close icon and the cancel
        // text dismiss the dialog.
        if (v == closeView || v == cancelView) {
            this.dismiss();
        }
    }

    public void showCallers(LongSparseArray<LiveCallerBean> userList, LiveConnectUserModel connectUser) {
        // Stored before the empty check, so the connection model is replaced even when the call
        // returns early.
        this.connectUser = connectUser;
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger2.log("DialogVideoCallList", "mCallUserList=" + JsonUtils.toJson(userList));
        }
        // With no callers the dialog is neither shown nor updated, and no request is made.
        if (userList == null || userList.size() == 0) {
            return;
        }

        List<Long> userIds = new ArrayList<>();
        // Walks the sparse array by index, not by key, and skips null entries. Three entries with
        // one null produce a request for two uids.
        for (int i=0; i < userList.size(); i++) {
            LiveCallerBean caller = userList.valueAt(i);
            if (caller != null) {
                userIds.add(caller.getUserInfo().uid);
            }
        }

        LiveApiRepository.INSTANCE.getBatchUserInfo(userIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onData(Object data) {
                        // The response is cast to a list of UserModel, with no check, before it is
                        // handed to onSuccess.
                        onSuccess((List<UserModel>) data);
                    }

                    public void onSuccess(List<UserModel> result) {
                        // The dialog appears only once the profiles arrive. A network error or an
                        // error code reaches the empty callbacks below, and then nothing is shown.
                        show();
                        if (callerAdapter != null) {
                            callerAdapter.setUsers(result);
                            callerAdapter.notifyDataSetChanged();
                        }
                        if (AppConfig.INSTANCE.isDebugMode()) {
                            Logger2.log("DialogVideoCallList", "" + JsonUtils.toJson(result));
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onNetworkError() {
                    }

                    @Override
                    public void showError(int code, String msg) {
                    }
                });
    }

    public void setListener(CallUserSelectListener listener) {
        this.listener = listener;
    }

    public interface CallUserSelectListener {
        void onCallUserSelected(UserModel userModel, LiveConnectUserModel connectUser);
    }
}
