package com.lorrenia.quasato.online.smgateway.manager;

import android.text.TextUtils;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The members that the gateway has told of, by uid, shared by the room's syncers and commands so
 * that a message's sender and a member of the list are one object.
 */
public class SmGatewayManager {
    private static volatile SmGatewayManager instance;

    private final ConcurrentHashMap<Long, UserInfo> users = new ConcurrentHashMap<>();
    private boolean userListSynced = false;
    private boolean queueChanged = false;
    private long targetUid;

    public static SmGatewayManager getInstance() {
        if (instance == null) {
            synchronized (SmGatewayManager.class) {
                if (instance == null) {
                    instance = new SmGatewayManager();
                }
            }
        }
        return instance;
    }

    public UserInfo getUser(long uid) {
        return users.get(uid);
    }

    public void putUser(long uid, UserInfo userInfo) {
        if (userInfo != null) {
            users.put(uid, userInfo);
        }
    }

    public boolean containsUser(long uid) {
        return users.containsKey(uid);
    }

    /**
     * The known member of that uid, or null.
     */
    public UserInfo getUserInfo(long uid) {
        return users.get(uid);
    }

    /**
     * The known member of that uid; one that the list does not hold yet is made from the message's
     * uid and name (and kept), so that it shows with its name and profile picture.
     */
    public UserInfo getUserInfo(long uid, String nickName) {
        UserInfo userInfo = users.get(uid);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.uid = uid;
            userInfo.nickName = nickName;
            fetchUserProfile(userInfo);
            users.put(uid, userInfo);
        } else if (TextUtils.isEmpty(userInfo.nickName)) {
            userInfo.nickName = nickName;
        }
        return userInfo;
    }

    /**
     * Keeps the newer data of a member that is known already; the follow state that the app
     * learned stays. Returns the kept member.
     */
    public UserInfo updateUser(UserInfo userInfo) {
        UserInfo known = users.get(userInfo.uid);
        if (known != null && userInfo != known) {
            userInfo.followState = known.followState;
        }
        users.put(userInfo.uid, userInfo);
        return userInfo;
    }

    /**
     * A member without a profile picture gets the one that the app serves for its uid.
     */
    public void fetchUserProfile(UserInfo userInfo) {
        if (userInfo != null && TextUtils.isEmpty(userInfo.profile_image)) {
            userInfo.profile_image = UserInfo.getUserProfileByUID(userInfo.uid);
        }
    }

    /**
     * The app followed or unfollowed a member: the known member keeps the new state.
     */
    public void updateFollowState(long uid, boolean followed) {
        UserInfo userInfo = users.get(uid);
        if (userInfo != null) {
            userInfo.followState = followed ? UserInfo.FollowState.FOLLOWED : UserInfo.FollowState.UNFOLLOW;
        }
    }

    /**
     * As updateFollowState, and the known member keeps the server's follow status too.
     */
    public void updateFollowStatus(long uid, boolean followed, int followStatus) {
        updateFollowState(uid, followed);
        UserInfo userInfo = users.get(uid);
        if (userInfo != null) {
            userInfo.followStatus = followStatus;
        }
    }

    /** Marks the room's queue as changed (true) or as shown (false). */
    public void setQueueChanged(boolean changed) {
        queueChanged = changed;
    }

    /** The member whom the room's page acts on (the user card's user). */
    public void setTargetUid(long uid) {
        targetUid = uid;
    }

    public void setUserListSynced(boolean synced) {
        userListSynced = synced;
    }

    public boolean isUserListSynced() {
        return userListSynced;
    }

    /**
     * Forgets the room's members when the room is left.
     */
    public void stop() {
        users.clear();
        userListSynced = false;
    }
}
