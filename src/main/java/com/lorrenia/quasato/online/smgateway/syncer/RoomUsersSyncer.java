/*
 * Keeps the room's user list in step with incremental user packets. usersById, a concurrent map
 * keyed by uid, holds the live entries, while sortedUsers is a sorted snapshot rebuilt by
 * sortUserList under this object's lock; getUserList hands out copies of it. Each packet type
 * updates the map and, for most types, the shared SmGatewayManager cache, then notifies
 * UserListListener; after each packet list onSyncComplete resorts and publishes the list. A RxBus
 * subscription made in the constructor also refreshes display fields of listed users on the io
 * scheduler and then resorts.
 */
package com.lorrenia.quasato.online.smgateway.syncer;

import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.general.event.LongListHolder;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncData;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomUsers;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RoomUsersSyncer extends AbstractIncrSyncHandler {

    private UserListListener listener;
    private ConcurrentHashMap<Long, UserInfo> usersById = new ConcurrentHashMap<>();
    /**
     * Guarded by this; only sortUserList refills it, so between sorts it can lag behind usersById.
     */
    private List<UserInfo> sortedUsers = new ArrayList<>();
    /**
     * Holds the RxBus subscription; reset disposes it and nothing here creates a new one, so a
     * reset instance no longer reacts to LongListHolder events.
     */
    private CompositeDisposable disposables;
    private InitListener initListener;

    public RoomUsersSyncer(long sessionId) {
        super(sessionId);
        disposables = new CompositeDisposable();
        disposables.add(RxBus.getInstance().toObservable(LongListHolder.class)
                .observeOn(Schedulers.io())
                .subscribe(this::refreshUserProfiles));
    }

    /**
     * Copies nickname, image, follow state, VIP, level and two extraBean fields from the
     * SmGatewayManager copy into the local entry; ids missing on either side are skipped, and an
     * empty id list skips the resort.
     */
    private void refreshUserProfiles(LongListHolder holder) throws Exception {
        Logger2.log("RoomUsersIncrSyncer", "start time " + System.currentTimeMillis());
        if (holder.ids.size() > 0) {
            for (Long id : holder.ids) {
                UserInfo oldUser = usersById.get(id);
                UserInfo newUser = SmGatewayManager.getInstance().getUser(id);
                if (oldUser == null || newUser == null) {
                    continue;
                }
                oldUser.nickName = newUser.nickName;
                oldUser.profile_image = newUser.profile_image;
                oldUser.followState = newUser.followState;
                oldUser.isVip = newUser.isVip;
                oldUser.vipLevel = newUser.vipLevel;
                oldUser.level = newUser.level;
                oldUser.extraBean.verifiedInfo = newUser.extraBean.verifiedInfo;
                oldUser.extraBean.portraitPendantInfo = newUser.extraBean.portraitPendantInfo;
            }
            sortUserList();
        }
        Logger2.log("RoomUsersIncrSyncer", "end time " + System.currentTimeMillis());
    }

    @Override
    public void reset() {
        super.reset();
        listener = null;
        // The map and the sorted list are emptied together; the list is cleared under the same
        // lock that sortUserList and getUserList use.
        usersById.clear();
        synchronized (this) {
            sortedUsers.clear();
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    protected IncrSyncData parseData(String type, byte[] data) throws InvalidProtocolBufferException {
        // Every type parses to IncrSyncRoomUsers, so this never returns null; types that
        // dispatchData does not handle are parsed and then ignored.
        IncrSyncData result;
        result = new IncrSyncRoomUsers(data);
        return result;
    }

    @Override
    protected void dispatchData(String type, IncrSyncData data) {
        switch (type) {
            case "init":
                handleInit((IncrSyncRoomUsers) data);
                break;
            case "user_num":
                handleNumChange((IncrSyncRoomUsers) data);
                break;
            case "user_score":
                handleScoreChange((IncrSyncRoomUsers) data);
                break;
            case "user_role":
                handleRoleChange((IncrSyncRoomUsers) data);
                break;
            case "user_kick":
                handleKick((IncrSyncRoomUsers) data);
                break;
            case "user_extra":
                handleExtraChange((IncrSyncRoomUsers) data);
                break;
        }
    }

    /**
     * Puts the signed-in user into both the local map and the shared cache with followState forced
     * to 0; a NullPointerException during conversion is printed and the user is left out.
     */
    private void addSelfUser() {
        try {
            UserModel selfModel = UserManager.getCurrentUser();
            if (selfModel != null) {
                UserInfo selfUserInfo = UserInfo.parseFromUserModel(selfModel);
                selfUserInfo.followState = 0;
                usersById.put(selfUserInfo.uid, selfUserInfo);
                SmGatewayManager.getInstance().putUser(selfUserInfo.uid, selfUserInfo);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing entry is updated in place and that same instance is returned, so lists already
     * handed out see the change. Profile fields are copied only when the incoming nickname is
     * non-empty, nullable fields only when non-null, followState only when not -1, while score,
     * nobleLevel and familyId are always overwritten. An unknown uid is stored as given once its
     * profile image is resolved.
     */
    private UserInfo mergeUser(UserInfo newUser) {
        UserInfo oldUser = usersById.get(newUser.uid);
        if (oldUser != null) {
            if (!TextUtils.isEmpty(newUser.nickName)) {
                oldUser.nickName = newUser.nickName;
                oldUser.profile_image = UserInfo.getUserProfileImageLocal(newUser, true);
                oldUser.isVip = newUser.isVip;
                oldUser.vipLevel = newUser.vipLevel;
                oldUser.level = newUser.level;
                oldUser.enterEffectLevel = newUser.enterEffectLevel;
                oldUser.vip_type = newUser.vip_type;
            }
            if (!TextUtils.isEmpty(newUser.extra)) {
                oldUser.extra = newUser.extra;
            }
            oldUser.nobleLevel = newUser.nobleLevel;
            oldUser.familyId = newUser.familyId;
            if (newUser.extraBean.horse != null) {
                oldUser.extraBean.horse = newUser.extraBean.horse;
            }
            if (newUser.extraBean.verifiedInfo != null) {
                oldUser.extraBean.verifiedInfo = newUser.extraBean.verifiedInfo;
            }
            if (newUser.extraBean.portraitPendantInfo != null) {
                oldUser.extraBean.portraitPendantInfo = newUser.extraBean.portraitPendantInfo;
            }
            if (newUser.roles != null) {
                oldUser.roles = newUser.roles;
            }
            oldUser.score = newUser.score;
            if (newUser.followState != -1) {
                oldUser.followState = newUser.followState;
            }
            usersById.put(oldUser.uid, oldUser);
            return oldUser;
        } else {
            newUser.profile_image = UserInfo.getUserProfileImageLocal(newUser, true);
            usersById.put(newUser.uid, newUser);
            return newUser;
        }
    }

    /**
     * Replaces the whole list: the map is cleared, the signed-in user is re-added unless a guest,
     * then every listed user is reconciled with the shared cache and merged. Because the self
     * entry goes in first, a listed entry with the same uid merges into it instead of replacing
     * it. sortedUsers keeps the old contents until onSyncComplete resorts.
     */
    private void handleInit(IncrSyncRoomUsers response) {
        AppLogger.log("RoomUsersIncrSyncer", "onUserInit");
        if (initListener != null) {
            initListener.recordInitPackage();
        }

        //重置人数
        usersById.clear();
        //添加当前本地用户到列表
        if (!UserManager.isGuest()) {
            addSelfUser();
        }

        if (response.addUsers != null && response.addUsers.size() > 0) {
            for (UserInfo addUser : response.addUsers) {
                if (SmGatewayManager.getInstance().containsUser(addUser.uid)) {
                    // For a user already cached, the followState of the instance updateUser
                    // returns is copied onto the incoming user before the merge.
                    addUser.followState = SmGatewayManager.getInstance().updateUser(addUser).followState;
                } else {
                    SmGatewayManager.getInstance().putUser(addUser.uid, addUser);
                }
                mergeUser(addUser);
            }
        }
        if (listener != null) {
            listener.onReset();
        }
    }

    private void handleNumChange(IncrSyncRoomUsers response) {
        AppLogger.log("RoomUsersIncrSyncer", "onUserNumChange");

        // Removals run before additions, so a uid listed in both ends the packet present. Only
        // uids already in the map are removed and reported, preferring the cached instance; the
        // listener is still called, with an empty list, when none match.
        if (response.removeUsers != null && response.removeUsers.size() > 0) {
            List<UserInfo> removeList = new ArrayList<>();
            for (UserInfo removeUser : response.removeUsers) {
                if (usersById.containsKey(removeUser.uid)) {
                    usersById.remove(removeUser.uid);
                    UserInfo managerUser = SmGatewayManager.getInstance().getUser(removeUser.uid);
                    if (managerUser != null) {
                        removeList.add(managerUser);
                    } else {
                        removeList.add(removeUser);
                    }
                }
            }
            if (listener != null) {
                listener.onUsersRemoved(removeList);
            }
        }

        if (response.addUsers != null && response.addUsers.size() > 0) {
            List<UserInfo> addList = new ArrayList<>();
            for (UserInfo addUser : response.addUsers) {
                if (SmGatewayManager.getInstance().containsUser(addUser.uid)) {
                    addUser.followState = SmGatewayManager.getInstance().updateUser(addUser).followState;
                } else {
                    SmGatewayManager.getInstance().putUser(addUser.uid, addUser);
                }
                UserInfo mergedInfo = mergeUser(addUser);
                addList.add(mergedInfo);
                Logger2.log("RoomUsersIncrSyncer", "addUser: " + mergedInfo.nickName);
            }
            if (listener != null) {
                listener.onUsersAdded(addList);
            }
        }

        // Called for every user_num packet, even one that carried no user lists.
        if (listener != null) {
            listener.onUserNumChanged(response.onlineUser);
        }
    }

    private void handleScoreChange(IncrSyncRoomUsers response) {
        AppLogger.log("RoomUsersIncrSyncer", "onUserScoreChange");

        // Only the score changes and no listener is told; the new score reaches sortedUsers at the
        // next sortUserList.
        if (response.addUsers != null && response.addUsers.size() > 0) {
            for (UserInfo scoreInfo : response.addUsers) {
                if (usersById.containsKey(scoreInfo.uid)) {
                    UserInfo targetUser = usersById.get(scoreInfo.uid);
                    targetUser.score = scoreInfo.score;
                    usersById.put(scoreInfo.uid, targetUser);
                }
            }
        }
    }

    private void handleRoleChange(IncrSyncRoomUsers response) {
        AppLogger.log("RoomUsersIncrSyncer", "onUserRoleChange");

        if (response.addUsers != null && response.addUsers.size() > 0) {
            List<UserInfo> roleList = new ArrayList<>();
            for (UserInfo roleInfo : response.addUsers) {
                // Roles are written to both the local entry and the cached instance; the listener
                // receives the cached one when it exists.
                if (usersById.containsKey(roleInfo.uid)) {
                    UserInfo targetUser = usersById.get(roleInfo.uid);
                    targetUser.roles = roleInfo.roles;
                    usersById.put(roleInfo.uid, targetUser);
                    UserInfo managerUser = SmGatewayManager.getInstance().getUser(roleInfo.uid);
                    if (managerUser != null) {
                        managerUser.roles = roleInfo.roles;
                        roleList.add(managerUser);
                    } else {
                        roleList.add(targetUser);
                    }
                }
            }
            if (listener != null) {
                listener.onRolesChanged(roleList);
            }
        }
    }

    private void handleExtraChange(IncrSyncRoomUsers response) {
        AppLogger.log("RoomUsersIncrSyncer", "onUserExtraChange");
        if (response.addUsers != null && response.addUsers.size() > 0) {
            List<UserInfo> extraList = new ArrayList<>();
            for (UserInfo extraInfo : response.addUsers) {
                if (usersById.containsKey(extraInfo.uid)) {
                    UserInfo targetUser = usersById.get(extraInfo.uid);
                    // Replaces the whole extraBean, unlike mergeUser, which copies its fields one
                    // at a time and only when non-null.
                    targetUser.extraBean = extraInfo.extraBean;
                    usersById.put(extraInfo.uid, targetUser);
                    UserInfo managerUser = SmGatewayManager.getInstance().getUser(extraInfo.uid);
                    if (managerUser != null) {
                        managerUser.extraBean = extraInfo.extraBean;
                        SmGatewayManager.getInstance().updateUser(managerUser);
                        extraList.add(managerUser);
                    } else {
                        extraList.add(targetUser);
                    }
                }
            }
            if (listener != null) {
                listener.onExtrasChanged(extraList);
            }
        }
    }

    private void handleKick(IncrSyncRoomUsers response) {
        AppLogger.log("RoomUsersIncrSyncer", "onUserKick");

        // Same removal rules as in handleNumChange, but reported through onUsersKicked and with no
        // count update.
        if (response.removeUsers != null && response.removeUsers.size() > 0) {
            List<UserInfo> offList = new ArrayList<>();
            for (UserInfo offInfo : response.removeUsers) {
                if (usersById.containsKey(offInfo.uid)) {
                    usersById.remove(offInfo.uid);
                    UserInfo managerUser = SmGatewayManager.getInstance().getUser(offInfo.uid);
                    if (managerUser != null) {
                        offList.add(managerUser);
                    } else {
                        offList.add(offInfo);
                    }
                }
            }
            if (listener != null) {
                listener.onUsersKicked(offList);
            }
        }
    }

    @Override
    protected void onSyncComplete() {
        // Sorting first lets the listener and the profile fetch below see every change from this
        // packet list.
        sortUserList();

        AppLogger.log("RoomUsersIncrSyncer", "onSyncComplete");
        if (listener != null) {
            listener.onSyncComplete(getUserList());
        }
        if (sortedUsers != null) {
            for (UserInfo userInfo : getUserList()) {
                // Users still without a profile image after the sync are fetched one by one
                // through SmGatewayManager.
                if (TextUtils.isEmpty(userInfo.profile_image)) {
                    SmGatewayManager.getInstance().fetchUserProfile(userInfo);
                }
            }
        }
        SmGatewayManager.getInstance().setUserListSynced(true);
    }

    private void sortUserList() {
        Logger2.log("SortUserList", "start");
        long startTime = System.currentTimeMillis();
        synchronized (this) {
            // Copies the map values, sorts them by UserInfo's own ordering, then swaps the
            // contents of sortedUsers inside the lock so getUserList never sees a half-filled
            // list.
            LinkedList<UserInfo> temp = new LinkedList<>(usersById.values());
            Collections.sort(temp);
            sortedUsers.clear();
            sortedUsers.addAll(temp);
            temp.clear();
        }
        AppLogger.log("RoomUsersIncrSyncer", "sortUserList size: %d", sortedUsers.size());
        Logger2.log("SortUserList", "end use time: " + (System.currentTimeMillis() - startTime));
    }

    public synchronized List<UserInfo> getUserList() {
        // A shallow copy made under the lock: callers may change the returned list freely, but its
        // UserInfo objects are the live entries.
        return (List<UserInfo>) ((ArrayList) sortedUsers).clone();
    }

    public void setListener(UserListListener listener) {
        this.listener = listener;
    }

    public void setInitListener(InitListener listener) {
        initListener = listener;
    }

    @Override
    protected String getSourceName() {
        // Passed as the source name of each incremental request for the user list.
        return "user_list_source";
    }

    /**
     * onSyncComplete receives a copy of the whole sorted list; the other callbacks receive only
     * the users touched by one packet.
     */
    public interface UserListListener {
        void onReset();

        void onUsersAdded(List<UserInfo> addList);

        void onUsersRemoved(List<UserInfo> removeList);

        void onUserNumChanged(int num);

        void onRolesChanged(List<UserInfo> roleList);

        void onExtrasChanged(List<UserInfo> extraList);

        void onUsersKicked(List<UserInfo> offList);

        void onSyncComplete(List<UserInfo> sortedList);
    }

    /**
     * Told at the start of every init packet, before the map is cleared.
     */
    public interface InitListener {
        void recordInitPackage();
    }
}
