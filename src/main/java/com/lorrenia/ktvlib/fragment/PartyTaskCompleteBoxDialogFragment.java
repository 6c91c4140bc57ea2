package com.lorrenia.ktvlib.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.ItemListContract;
import com.lorrenia.ktvlib.presenter.TaskBoxPresenter;
import com.lorrenia.quasato.online.bean.RoomTaskBoxRequestBean;
import com.lorrenia.quasato.online.bean.RoomTaskBoxResultBean;

/**
 * Opens the reward box that a finished room task left (TaskBoxPresenter: the room's lottery with
 * the task's id, level and reward): a wait while the server answers, then the box's result.
 */
public class PartyTaskCompleteBoxDialogFragment extends DialogFragment implements ItemListContract.Presenter<RoomTaskBoxResultBean> {

    private long roomId;
    private RoomTaskBoxRequestBean box;
    private ItemListContract.View2 presenter;

    public static void show(FragmentManager manager, long roomId, RoomTaskBoxRequestBean box) {
        if (manager == null) {
            return;
        }
        PartyTaskCompleteBoxDialogFragment dialog = new PartyTaskCompleteBoxDialogFragment();
        dialog.roomId = roomId;
        dialog.box = box;
        dialog.show(manager, "party_task_box");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(ResourceUtils.getString(R.string.loading));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter == null && box != null) {
            setPresenter(new TaskBoxPresenter(this, roomId, box));
            presenter.start();
        } else if (box == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setPresenter(ItemListContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(RoomTaskBoxResultBean result) {
        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.party_task_box_opened));
    }

    @Override
    public void showError(int code, String msg) {
        ToastUtilsKt.showToast(msg);
    }

    /** The request went out (TaskBoxPresenter calls this first). */
    @Override
    public void hideLoading() {
    }

    /** The server answered (TaskBoxPresenter calls this last): the wait ends. */
    @Override
    public void showLoading() {
        dismissAllowingStateLoss();
    }

    /** No network: the box stays to be opened again. */
    @Override
    public void loadMore() {
        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.no_network_toast));
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroy();
    }
}
