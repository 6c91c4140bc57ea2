/*
 * Drives a screen that invites friends to a recording. setIntent resolves the recording from the
 * intent's id extra, and sendInvite needs it later. loadFriends feeds handleFriends, which
 * rebuilds the titled list the view shows; setSelectedFriend edits selectedIds and each entry's
 * checked flag in place. refreshShareTargets sends those ids together with the inviteAll and
 * inviteGroup flags. On success, handleInviteSuccess saves the flags, closes an Activity view and
 * logs the result with ShareTracker.
 */
package com.lorrenia.quasato.share.friend2;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Pair;

import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.bean.RequestBean.RecordingInviteBean;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.share.ShareHelper2;
import com.lorrenia.quasato.share.ShareHelper4;
import com.lorrenia.quasato.share.ShareTracker;
import com.lorrenia.quasato.share.entity.CheckableFriend;
import com.lorrenia.quasato.share.core.ShareContract;
import com.lorrenia.quasato.share.model.FriendModel;
import com.lorrenia.quasato.user.UserPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FriendSharePresenter extends ShareContract.SharePresenter {
    private Recording recording;

    protected ShareContract.ShareView view;

    /**
     * The list handed to the view: String section titles interleaved with CheckableFriend entries,
     * in display order.
     */
    private List<Object> items;
    /**
     * Holds the same entries as items without the titles; sendInvite scans it to pass the selected
     * friends on as FriendModel objects.
     */
    private List<CheckableFriend> friendItems;
    /**
     * Ids of the picked friends, at most five; this same list goes into the invite request.
     */
    private List<String> selectedIds;

    /**
     * Either flag alone is enough for sendInvite to send a request when no friend is selected.
     */
    private boolean inviteAll = false;
    private boolean inviteGroup = false;

    public FriendSharePresenter(ShareContract.ShareView view) {
        this.view = view;

        items = new ArrayList<>();
        friendItems = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }

    @Override
    public Class getViewClass() {
        return ShareContract.ShareView.class;
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        String recordingID = intent.getStringExtra("id");
        recording = RecordingManager.getInstance().getRecording(recordingID);
    }

    @Override
    public void detachView(boolean isExit) {
        super.detachView(isExit);
    }

    /**
     * Removing a friend who is already selected always succeeds, but adding one succeeds only
     * while fewer than five are selected. For example, with five picked, tapping a sixth shows the
     * limit message and changes nothing, while tapping one of the five removes it and leaves four.
     */
    @Override
    public void setSelectedFriend(CheckableFriend item) {
        // At most five friends can be selected at once.
        if (selectedIds.contains(item.id) || selectedIds.size() < (short) 5) {
            if (selectedIds.contains(item.id)) {
                selectedIds.remove(item.id);
                item.checked = false;
            } else {
                selectedIds.add(item.id);
                item.checked = true;
            }
            // The entry's checked flag was changed in place, so the whole items list is pushed
            // again to redraw it.
            view.showFriendList(items);
        } else {
            view.showMessage(ResourceUtils.getString(R.string.share_to_friend_error_select_friend_limit, (int) 5));
        }
    }

    @Override
    public void setVisible(boolean inviteAll) {
        this.inviteAll = inviteAll;
    }

    @Override
    public void setRefreshing(boolean inviteGroup) {
        this.inviteGroup = inviteGroup;
    }

    @Override
    public void refreshShareTargets() {
        sendInvite();
    }

    @Override
    public void loadFriends() {
        addDisposable(ShareHelper2.INSTANCE.loadFriends()
                .subscribeWith(new ApiSubscriber<Pair<List<FriendModel>, List<FriendModel>>>() {
                    @Override
                    public void onNetworkError() {
                        view.showMessage(ResourceUtils.getString(R.string.network_error));
                    }

                    @Override
                    public void onData(Pair<List<FriendModel>, List<FriendModel>> friends) {
                        handleFriends(friends);
                    }

                    @Override
                    public void onFinish() {
                        if (friendItems.isEmpty()) {
                            view.showLoading();
                        } else {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void showError(int code, String message) {
                        view.showMessage(message);
                    }
                }).getDisposable());
    }

    /**
     * Rebuilds everything on each load, and each section title is added only when its list is
     * non-null and non-empty. For example, 2 entries in first and 3 in second give items of 7
     * elements (title, 2 entries, title, 3 entries), while friendItems holds 5.
     */
    public void handleFriends(Pair<List<FriendModel>, List<FriendModel>> friends) {
        items.clear();
        friendItems.clear();
        selectedIds.clear();

        if (friends.first != null && !friends.first.isEmpty()) {
            items.add(ResourceUtils.getString(R.string.share_to_friend_title_recent));
            for (FriendModel f : friends.first) {
                CheckableFriend item = new CheckableFriend(f);
                item.checked = selectedIds.contains(f.id);
                friendItems.add(item);
                items.add(item);
            }
        }

        if (friends.second != null && !friends.second.isEmpty()) {
            items.add(ResourceUtils.getString(R.string.share_to_friend_title_friends));
            for (FriendModel f : friends.second) {
                CheckableFriend item = new CheckableFriend(f);
                item.checked = selectedIds.contains(f.id);
                friendItems.add(item);
                items.add(item);
            }
        }

        view.showFriendList(items);
    }


    private void sendInvite() {
        if (inviteAll || selectedIds.size() > 0 || inviteGroup) {
            // Captured before the asynchronous call, so both success and failure callbacks log the
            // count as it was at send time.
            final int selectedCount = selectedIds.size();
            RecordingInviteBean options = new RecordingInviteBean(recording.getRecordingId(), inviteAll ? 1 : 0, selectedIds, inviteGroup);
            List<FriendModel> friendModelList = new ArrayList<>();
            for (CheckableFriend f : friendItems) {
                if (selectedIds.contains(f.id)) {
                    friendModelList.add(f);
                }
            }
            // The request runs on the io scheduler and its callbacks come back on the main thread,
            // where they update the view.
            addDisposable(ShareHelper4.INSTANCE.sendRecordingInvite(options, friendModelList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ApiSubscriber<EmptyResponse>() {
                        @Override
                        public void onData(EmptyResponse emptyResponse) {
                            handleInviteSuccess(emptyResponse, selectedCount);
                        }

                        @Override
                        public void onNetworkError() {
                            view.showMessage(ResourceUtils.getString(R.string.network_error));
                            ShareTracker.logInviteClick(recording.getRecordingId(), recording.getMediaType(), selectedCount, false);
                        }

                        @Override
                        public void showError(int code, String message) {
                            view.showMessage(message);
                            ShareTracker.logInviteClick(recording.getRecordingId(), recording.getMediaType(), selectedCount, false);
                        }

                        @Override
                        public void onFinish() {

                        }
                    }).getDisposable());

        } else {
            // Nothing to send: just close the screen.
            if (view instanceof Activity)
                view.finish();
        }
    }

    /**
     * Remembers both flags as the last used invite settings, then confirms, closes an Activity
     * view and logs success with the count captured when the invite was sent.
     */
    public void handleInviteSuccess(EmptyResponse emptyResponse, int selectedCount) {
        UserPreferences.instance.setLastInviteFamilyStatus(inviteGroup);
        UserPreferences.instance.setLastInviteFansStatus(inviteAll);
        view.showMessage(ResourceUtils.getString(R.string.share_to_friend_success_default));
        if (view instanceof Activity) {
            view.finish();
        }
        ShareTracker.logInviteClick(recording.getRecordingId(), recording.getMediaType(), selectedCount, true);
    }
}
