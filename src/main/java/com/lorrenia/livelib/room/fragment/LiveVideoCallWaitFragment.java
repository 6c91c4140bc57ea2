package com.lorrenia.livelib.room.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrenia.livelib.R;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.util.List;

/**
 * The video call's wait list: the users who asked to join the call, on the audience list's page.
 * The host accepts one from it (call mode 1); a viewer sees it and whether he is in it himself.
 * The panel hears each loaded list through VideoCallUserListener.
 */
public class LiveVideoCallWaitFragment extends LiveVideoCallAudienceFragment {
    private int userCount;

    public static LiveVideoCallWaitFragment newInstance(String type, int userNum) {
        LiveVideoCallWaitFragment fragment = new LiveVideoCallWaitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        bundle.putInt("TYPE_USER_NUM", userNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    public int getUserCount() {
        return userCount;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userCount = getArguments().getInt("TYPE_USER_NUM");
    }

    @Override
    int callMode() {
        return LiveManager.INSTANCE.isPublisher() ? 1 : 0;
    }

    @Override
    int emptyText() {
        return R.string.live_videocall_waitlist_empty;
    }

    /** The list and the current user's place in it go to the panel. */
    @Override
    void onUsers(List<LiveConnectUserModel> list) {
        userCount = list == null ? 0 : list.size();
        if (listener == null) {
            return;
        }
        listener.onUsersUpdated(list);
        boolean joined = false;
        String me = UserManager.INSTANCE.getCurrentUserId();
        if (list != null) {
            for (LiveConnectUserModel user : list) {
                joined |= TextUtils.equals(user.userID, me);
            }
        }
        listener.onJoinStateChanged(joined);
    }
}
