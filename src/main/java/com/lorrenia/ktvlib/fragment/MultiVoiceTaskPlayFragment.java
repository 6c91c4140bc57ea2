/*
 * Shows and drives the task widget of a party room. A TaskPlayManager is created once around a
 * clone of the room's current task and attached to the bound UserTaskView. Host messages either
 * pass a new task to updateTask or ask for the view to be rebound. updateTask plays the previous
 * task when its status is 1 and then preloads the new one. A rebind that arrives before the view
 * exists waits as a sticky EmptyEventTwo on RxBus, which onViewCreated subscribes to. Clicking the
 * task view opens the box dialog for the last played task.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.event.EmptyEventTwo;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.online.bean.RoomTaskBoxRequestBean;
import com.lorrenia.quasato.online.effects.TaskPlayManager;
import com.lorrenia.quasato.online.view.UserTaskView;
import com.lorrenia.quasato.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class MultiVoiceTaskPlayFragment extends PartyFragment2 {

    @BindView(R2.id.user_task_layout)
    UserTaskView mUserTaskView; // 做任务的

    private TaskPlayManager taskController;
    private RoomTaskBean roomTask;
    /**
     * Built in updateTask when a task starts playing and read by onTaskViewClick; while it is
     * null, clicks open no dialog.
     */
    private RoomTaskBoxRequestBean taskBox;

    KtvRoomState voiceHelper;

    public static MultiVoiceTaskPlayFragment newInstance() {
        MultiVoiceTaskPlayFragment fragment = new MultiVoiceTaskPlayFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() == null) return super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_multi_voice_taskplay, container, false);
        ButterKnife.bind(this, view);

        DaggerPartyComponent.builder()
                .setPartyModule(new PartyModule((PartyActivity) getActivity()))
                .build()
                .injectMultiVoiceTaskPlayFragment(this);
        voiceHelper = RoomManager.INSTANCE.getRoomState();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a controller that already exists, as after the view is recreated, is pointed at the
        // new view here; the first binding waits for a host message or the sticky event.
        if (taskController != null) {
            bindTaskView();
        }
        // Because delivery is sticky, an EmptyEventTwo posted by onHostMessage before this view
        // existed still reaches this subscriber once it subscribes, and observing on the main
        // thread keeps bindTaskView on the UI thread.
        addDisposable(RxBus.getInstance().toObservableSticky(EmptyEventTwo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((e) -> this.onTaskRefreshEvent((EmptyEventTwo) e)));
    }

    private void onTaskRefreshEvent(EmptyEventTwo event) throws Exception {
        bindTaskView();
    }

    /**
     * The controller and the first task copy are created once; later calls bind the current view
     * and push roomTask again. A room task with taskId 0 counts as none and leaves roomTask null.
     */
    public void bindTaskView() {
        if (taskController == null) {
            if (getRoomBean() != null && getRoomBean().task != null && getRoomBean().task.taskId != 0) {
                roomTask = (RoomTaskBean) getRoomBean().task.clone();
            }
            // The flag is true only when the shared room state has a room with a non-null task; it
            // is read from voiceHelper, not from getRoomBean.
            taskController = new TaskPlayManager(voiceHelper != null && voiceHelper.getRoom() != null && voiceHelper.getRoom().task != null);
        }
        taskController.setTaskView(mUserTaskView);
        mUserTaskView.setListener(view -> onTaskViewClick(view));
        taskController.preload(roomTask);
    }

    private boolean onTaskViewClick(View view) {
        // When the login check returns true, the click is reported as unhandled and the box stays
        // visible.
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(view.getContext())) {
            return false;
        }
        mUserTaskView.viewBox.setVisibility(View.INVISIBLE);
        if (getRoomBean() != null && taskBox != null) {
            PartyTaskCompleteBoxDialogFragment.show(getFragmentManager(), getRoomBean().id, taskBox);
        }
        return true;
    }

    public void updateTask(RoomTaskBean task) {
        if (!isAdded()) return;
        if (taskController != null) {
            // The incoming status is copied onto the task that is already preloaded, so the play
            // and the box concern that earlier task. Example: roomTask with taskId 5 and status 0,
            // updated by taskId 6 with status 1, plays task 5, builds a box with taskId 5, then
            // clones task 6 and preloads it.
            if (task != null && roomTask != null) {
                roomTask.status = task.status;
            }
            if (roomTask != null && roomTask.status == 1) {
                taskController.play(roomTask);
                taskBox = new RoomTaskBoxRequestBean();
                taskBox.taskId = roomTask.taskId;
                taskBox.level = roomTask.level;
                taskBox.rewardObject = roomTask.rewardObject;
                reportTaskBoxStart();
            }
            // A null update clears roomTask and preloads null, after any play of the previous task
            // above.
            if (task != null) {
                roomTask = (RoomTaskBean) task.clone();
            } else {
                roomTask = null;
            }
            taskController.preload(roomTask);
        }
        // The room bean keeps the uncloned update object, and this runs even when no controller
        // exists yet.
        if (getRoomBean() != null) {
            getRoomBean().task = task;
        }
    }

    private void reportTaskBoxStart() {
        // Any exception from building or logging the report is caught and dropped, so updateTask
        // goes on to preload the next task.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("room_id", getRoomId());
            params.put("room_index", getRoomBean() != null ? getRoomBean().index : 0);
            params.put("use_id", UserManager.INSTANCE.getUserId());
            EventLogger.getInstance().logEvent("party_room", "task_box", "", params);
            // These two keys are added after the logEvent call and appear in the map text written
            // to AppLogger.
            params.put("task_type", "party_task");
            params.put("party_task", "start");
            AppLogger.log(TAG, params.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onHostMessage(Message msg) {
        switch (msg.what) {
            case 700210:
                updateTask((RoomTaskBean) msg.obj);
                break;
            case 750001:
                // With the view already bound, the rebind runs now; otherwise a sticky event is
                // posted for the subscription made in onViewCreated.
                if (mUserTaskView != null) {
                    bindTaskView();
                } else {
                    RxBus.getInstance().postSticky(new EmptyEventTwo());
                }
                break;
        }
    }
}
