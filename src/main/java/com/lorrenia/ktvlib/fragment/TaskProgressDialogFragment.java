/*
 * Shows a room's task in a dialog, with a progress bar while TaskInfoPresenter loads the task
 * information. showDialog stores the room in a field, and onCreateDialog builds the view from it.
 * onStart creates the presenter and reloads it once. The presenter reads the room through
 * currentRoom and toggles the bar through showProgress and hideProgress. It is stopped in
 * onDestroy.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.RoomItemContract;
import com.lorrenia.ktvlib.presenter.TaskInfoPresenter;
import com.lorrenia.ktvlib.view.RoomTaskView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.TaskInfoBean;

/**
 * A room's task and its progress, from the room's head bar: the room's current task (its level
 * and progress) while the server's task information loads (TaskInfoPresenter).
 */
public class TaskProgressDialogFragment extends DialogFragment implements RoomItemContract.Presenter<TaskInfoBean> {

    private RoomBean room;
    private RoomItemContract.View2 presenter;
    private ProgressBar progress;

    public static void showDialog(FragmentManager manager, RoomBean room, String source) {
        // Without a manager or a room, no dialog is shown.
        if (manager == null || room == null) {
            return;
        }
        TaskProgressDialogFragment dialog = new TaskProgressDialogFragment();
        dialog.room = room;
        dialog.show(manager, "party_task_progress");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        RoomTaskView taskView = new RoomTaskView(requireContext());
        // The room may be null here, since it is kept only in a field; the task view then gets
        // null.
        taskView.setTask(room == null ? null : room.task);
        content.addView(taskView);
        progress = new ProgressBar(requireContext());
        content.addView(progress);
        // The title's level falls back to 0 when there is no room or task: a task at level 3 shows
        // level 3, and no task shows 0.
        int level = room == null || room.task == null ? 0 : room.task.level;
        return new AlertDialog.Builder(requireContext())
                .setTitle(ResourceUtils.getString(R.string.party_task_level, level))
                .setView(content)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is created only when none exists, so a restart does not reload again.
        if (presenter == null) {
            setPresenter(new TaskInfoPresenter(this));
            presenter.reload();
        }
    }

    @Override
    public void setPresenter(RoomItemContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public RoomBean currentRoom() {
        return room;
    }

    @Override
    public void showRoom(TaskInfoBean info) {
    }

    @Override
    public void showRoomError(int code, String msg) {
        // The server's message is shown as a toast; the code is not used.
        ToastUtilsKt.showToast(msg);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A missing network is reported with a toast.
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
