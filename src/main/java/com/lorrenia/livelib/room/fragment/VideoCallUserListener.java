package com.lorrenia.livelib.room.fragment;

import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.util.List;

/**
 * What the video call panel's user lists tell the panel: a user tapped in a list (with the list's
 * call mode), the wait list's users as loaded, and whether the current user is in the wait list.
 */
public interface VideoCallUserListener {
    void onUserSelected(LiveConnectUserModel user, int type);

    void onUsersUpdated(List<LiveConnectUserModel> users);

    void onJoinStateChanged(boolean joined);
}
