/*
 * Keeps one room's user list and room notices in sync and relays gateway commands to a single
 * RoomListener. start picks the user-list strategy from mode. Mode 0 uses a RoomUsersSyncer driven
 * by pushed user-list versions. Mode 1 uses a RoomUserListManager that polls. Both modes also run
 * a RoomNoticeSyncer for gifts, barrages, props, seat events and common notices. Version numbers
 * from the incremental-sync commands go to whichever syncer is active, and a mode-change notice
 * can move a running client from mode 0 to mode 1. Room id, data source and mode must be set
 * before start, because the syncers and the poller read them when they are created.
 */
package com.lorrenia.quasato.online.smgateway;

import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.GlobalCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.IncrSyncCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomModeChange;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatSong;
import com.lorrenia.quasato.online.smgateway.syncer.RoomNoticeSyncer;
import com.lorrenia.quasato.online.smgateway.syncer.RoomUsersSyncer;
import com.lorrenia.quasato.online.smgateway.handler.GatewayCommandHandler;
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest;

import java.util.List;

/**
 * Each gateway callback overridden here calls the superclass handler first. The callbacks that
 * report to the app check for a null listener, so after release their events are dropped.
 */
public class RoomSyncClient extends GatewayCommandHandler {

    /**
     * The room being synced. Syncers are reused only while their session id equals this value, and
     * reset sets it back to 0.
     */
    private long roomId;
    private RoomUsersSyncer snapshotSyncer;
    private RoomNoticeSyncer incrementalSyncer;
    private RoomUserListManager userListManager;
    private RoomListener listener;

    /**
     * Request object handed to each syncer or poller that start creates. It is read at creation
     * time, so it must be set before start.
     */
    private BaseRoomRequest dataSource;
    private int roomType;
    // 0: incremental user list sync, 1: periodically polled user list
    private int mode;
    /**
     * Set to false when a snapshot sync begins, and to true once the RoomUsersSyncer reports its
     * initial load through the init listener.
     */
    private boolean finished;

    public RoomSyncClient(int roomType) {
        this.roomType = roomType;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    protected long getRoomId() {
        return roomId;
    }

    @Override
    protected int getRoomType() {
        return this.roomType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A mode value other than 0 or 1 starts nothing. Both branches set up the user-list side
     * before the notice syncer.
     */
    public void start() {
        if (mode == 0) {
            startSnapshotSync();
            startIncrementalSync();
        } else if (mode == 1) {
            startUserList();
            startIncrementalSync();
        }
    }

    /**
     * Stops syncing but keeps the syncer objects and the room id. A later start with the same room
     * id therefore reuses the same RoomUsersSyncer and RoomNoticeSyncer instead of creating new
     * ones. Only the user-list component that matches the current mode is stopped.
     */
    public void stop() {
        if (incrementalSyncer != null) {
            incrementalSyncer.reset();
        }
        if (mode == 0 && snapshotSyncer != null) {
            snapshotSyncer.reset();
        } else if (mode == 1 && userListManager != null) {
            userListManager.clear();
        }
    }

    /**
     * Unlike stop, this also drops the syncers and sets the room id to 0. The next start then
     * builds fresh syncers for whatever room id is set at that point. The listener and data source
     * are kept.
     */
    public void reset() {
        if (incrementalSyncer != null) {
            incrementalSyncer.reset();
            incrementalSyncer = null;
        }
        if (mode == 0 && snapshotSyncer != null) {
            snapshotSyncer.reset();
            snapshotSyncer = null;
        } else if (mode == 1 && userListManager != null) {
            userListManager.clear();
            userListManager = null;
        }
        roomId = 0;
    }

    /**
     * Final teardown: reset, then drop the listener. After this the forwarding callbacks find a
     * null listener and do nothing.
     */
    public void release() {
        reset();
        listener = null;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Mode 1 path. Each call creates a new poller and asks it for an immediate fetch; the poller
     * schedules its later fetches itself.
     */
    private void startUserList() {
        userListManager = new RoomUserListManager(roomType);
        userListManager.setDataSource(dataSource);
        userListManager.setListener((list, num, starlight) -> {
            onUserListChanged(list, num, starlight);
        });
        userListManager.requestRefresh();
    }

    /**
     * Each polled result reaches the listener as the full list with its count. The starlight value
     * from the same response follows as the version.
     */
    private void onUserListChanged(List<UserInfo> list, int num, long starlight) {
        if (listener != null) {
            listener.onUserListChanged(list, num);
            listener.onVersionChanged(starlight);
        }
    }

    /**
     * Mode 0 path, driven by user-list versions pushed through onIncrSyncUserListCommand.
     */
    private void startSnapshotSync() {
        long roomId = getRoomId();
        // The existing syncer is reused only if it was built for this room. A first start, or a
        // start after the room id changed, creates a new one.
        if (snapshotSyncer == null || roomId != snapshotSyncer.getSessionId()) {
            snapshotSyncer = new RoomUsersSyncer(roomId);
        }
        snapshotSyncer.setRequester(dataSource);
        snapshotSyncer.setListener(new RoomUsersSyncer.UserListListener() {

            @Override
            public void onReset() {
                if (listener != null) listener.onReset();
            }

            @Override
            public void onUsersAdded(List<UserInfo> users) {
                if (listener != null) listener.onUsersAdded(users);
            }

            @Override
            public void onUsersRemoved(List<UserInfo> users) {
                if (listener != null) listener.onUsersRemoved(users);
            }

            @Override
            public void onRolesChanged(List<UserInfo> users) {
                if (listener != null) listener.onRolesChanged(users);
            }

            @Override
            public void onExtrasChanged(List<UserInfo> users) {
                if (listener != null) listener.onExtrasChanged(users);
            }

            @Override
            public void onUsersKicked(List<UserInfo> users) {
                if (listener != null) listener.onUsersKicked(users);
            }

            @Override
            public void onSyncComplete(List<UserInfo> users) {
                // A completed sync reports the whole list through onUserListChanged, with the list
                // size as the user count.
                if (listener != null) listener.onUserListChanged(users, users.size());
            }

            @Override
            public void onUserNumChanged(int userNum) {
                if (listener != null) listener.onUserNumChanged(userNum);
            }
        });
        // Runs when the syncer signals its initial load. markFinished only changes the flag the
        // first time.
        snapshotSyncer.setInitListener(() -> {
            markFinished();
        });
        // Cleared before the syncer is given its first version, so the init callback of this run
        // is what sets it again.
        finished = false;
        // Hands the syncer version 0 here. Later server versions reach it through
        // onIncrSyncUserListCommand.
        snapshotSyncer.onServerVersion(0);
    }

    private void markFinished() {
        if (finished)
            return;
        finished = true;
    }

    /**
     * Runs in both modes. As in startSnapshotSync, the notice syncer is reused when it already
     * belongs to this room.
     */
    private void startIncrementalSync() {
        long roomId = getRoomId();
        if (incrementalSyncer == null || roomId != incrementalSyncer.getSessionId()) {
            incrementalSyncer = new RoomNoticeSyncer(roomId);
        }
        incrementalSyncer.setRequester(dataSource);
        incrementalSyncer.setListener(new RoomNoticeSyncer.NoticeListener() {

            @Override
            public void onGift(IncrSyncRoomGift notice) {
                if (listener != null) listener.onGift(notice);
            }

            @Override
            public void onBarrage(IncrSyncRoomBarrage notice) {
                if (listener != null) listener.onBarrage(notice);
            }

            @Override
            public void onProp(IncrSyncRoomProp notice) {
                if (listener != null) listener.onProp(notice);
            }

            @Override
            public void onCommon(String noticeType, String extra) {
                // RoomListener.onCommon takes extra first and noticeType second, so the two
                // strings are passed in the opposite order from this callback.
                if (listener != null) listener.onCommon(extra, noticeType);
            }

            @Override
            public void onModeChange(IncrSyncRoomModeChange notice) {
                // Switches a running mode-0 client to polling when the room reports mode 1. The
                // snapshot syncer is reset and a poller is started, while the notice syncer keeps
                // running. Nothing happens if the client is already in mode 1, no path here
                // returns to mode 0, and this notice is not forwarded to the listener.
                if (notice.roomMode == 1 && mode != 1) {
                    mode = 1;
                    if (snapshotSyncer != null) {
                        snapshotSyncer.reset();
                    }
                    startUserList();
                }
            }

            @Override
            public void onSeatChange(IncrSyncRoomSeatChange notice) {
                if (listener != null) listener.onSeatChange(notice);
            }

            @Override
            public void onSeatSong(IncrSyncRoomSeatSong notice) {
                if (listener != null) listener.onSeatSong(notice);
            }

        });
        // Same version-0 start as the snapshot syncer. Later versions arrive through
        // onIncrSyncNoticeCommand.
        incrementalSyncer.onServerVersion(0);
    }

    @Override
    protected void onSystemCommand(SystemCommand systemCommand) {
        super.onSystemCommand(systemCommand);
        if (listener != null) listener.onSystemCommand(systemCommand);
    }

    @Override
    protected void onRoomChatCommand(RoomMessageCommand roomMsgCommand) {
        super.onRoomChatCommand(roomMsgCommand);
        // In mode 0 or 1, the sender's UserInfo is looked up from SmGatewayManager by uid and
        // nickname and attached to the command. With any other mode value, the command reaches the
        // listener without userInfo being set here.
        if (mode == 0 || mode == 1) {
            roomMsgCommand.userInfo = SmGatewayManager.getInstance().getUserInfo(roomMsgCommand.fromUid, roomMsgCommand.fromNickName);
        }
        if (listener != null) listener.onRoomChat(roomMsgCommand);
    }

    @Override
    protected void onRoomPowerInfoCommand(RoomMessageCommand command) {
        super.onRoomPowerInfoCommand(command);
        if (listener != null) listener.onRoomPowerInfo(command);
    }

    @Override
    protected void onKtvNotifyCommand(RoomMessageCommand command) {
        super.onKtvNotifyCommand(command);
        if (listener != null) listener.onKtvNotify(command);
    }

    @Override
    protected void onRoomUserNotifyCommand(RoomMessageCommand command) {
        super.onRoomUserNotifyCommand(command);
        if (listener != null) listener.onRoomUserNotify(command);
    }

    @Override
    protected void onRoomCommonCommand(RoomMessageCommand command) {
        super.onRoomCommonCommand(command);
        if (listener != null) listener.onRoomCommon(command);
    }

    @Override
    protected void onRoomNotifyCommand(RoomMessageCommand command) {
        super.onRoomNotifyCommand(command);
        // Notify type 0 is delivered as users added and type 1 as role changes. Any other type is
        // dropped without reaching the listener.
        switch (command.roomNotifyType) {
            case 0:// 房间更新用户
                if (listener != null) listener.onUsersAdded(command.roomNotifyUserList);
                break;
            case 1:// 角色切换
                if (listener != null) listener.onRolesChanged(command.roomNotifyUserList);
                break;
        }
    }

    @Override
    protected void onWarningNotifyCommand(RoomMessageCommand command) {
        super.onWarningNotifyCommand(command);
        if (listener != null) listener.onWarningNotify(command);
    }

    @Override
    protected void onRoomEventCommand(RoomMessageCommand command) {
        super.onRoomEventCommand(command);
        if (listener != null)
            listener.onRoomEvent(command);
    }

    @Override
    protected void onRoomExtraCommand(RoomMessageCommand command) {
        super.onRoomExtraCommand(command);
        if (listener != null)
            listener.onRoomExtra(command);
    }

    @Override
    protected void onBroadcastAnnouncement(BroadcastAnnouncementCommand command) {
        super.onBroadcastAnnouncement(command);
        if (listener != null)
            listener.onBroadcastAnnouncement(command);
    }

    @Override
    protected void onIncrSyncUserListCommand(IncrSyncCommand command) {
        super.onIncrSyncUserListCommand(command);
        // User-list versions are used only in mode 0. In mode 1 the list is polled, so these
        // commands go no further than the superclass.
        if (mode == 0 && snapshotSyncer != null) {
            snapshotSyncer.onServerVersion(command.version);
        }
    }

    @Override
    protected void onIncrSyncNoticeCommand(IncrSyncCommand command) {
        super.onIncrSyncNoticeCommand(command);
        // Notice versions are forwarded in either mode whenever a notice syncer exists.
        if (incrementalSyncer != null) {
            incrementalSyncer.onServerVersion(command.version);
        }
    }

    @Override
    protected void onV2IncrSyncCommand(IncrSyncCommand command) {
        super.onV2IncrSyncCommand(command);
    }

    @Override
    protected void onGlobalCommonCommand(GlobalCommand globalCommand) {
        super.onGlobalCommonCommand(globalCommand);
        if (listener != null)
            listener.onGlobalCommand(globalCommand);
    }

    public void setListener(RoomListener listener) {
        this.listener = listener;
    }

    public void setDataSource(BaseRoomRequest dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Receiver for everything the client forwards. All methods except onExtrasChanged have empty
     * defaults, so a subclass overrides only what it needs.
     */
    public static abstract class RoomListener {

        protected void onSystemCommand(SystemCommand command) {

        }

        protected void onRoomChat(RoomMessageCommand command) {

        }

        protected void onRoomPowerInfo(RoomMessageCommand command) {

        }

        protected void onKtvNotify(RoomMessageCommand command) {

        }

        protected void onSeatChange(IncrSyncRoomSeatChange command) {

        }

        protected void onSeatSong(IncrSyncRoomSeatSong command) {
        }

        protected void onRoomCommon(RoomMessageCommand command) {

        }

        protected void onUsersKicked(List<UserInfo> users) {

        }

        /**
         * 房间更新用户
         */
        public void onUsersAdded(List<UserInfo> users) {

        }

        /**
         * Receives the starlight value of each polled user list in mode 1.
         */
        protected void onVersionChanged(long version) {

        }

        /**
         * 房间删除用户
         */
        public void onUsersRemoved(List<UserInfo> users) {

        }

        /**
         * 角色切换
         */
        public void onRolesChanged(List<UserInfo> users) {

        }

        /**
         * Abstract, so every subclass must handle extra-field changes. In this client they come
         * only from the mode 0 snapshot syncer.
         */
        public abstract void onExtrasChanged(List<UserInfo> users);

        /**
         * Called in mode 1 after every poll, and in mode 0 when the snapshot sync completes.
         */
        public void onUserListChanged(List<UserInfo> users, int userNum) {

        }

        public void onReset() {

        }

        public void onUserNumChanged(int userNum) {
        }

        public void onGift(IncrSyncRoomGift gift) {

        }

        public void onWarningNotify(RoomMessageCommand command) {

        }

        public void onProp(IncrSyncRoomProp prop) {

        }

        public void onRoomEvent(RoomMessageCommand command) {

        }

        protected void onRoomUserNotify(RoomMessageCommand command) {

        }

        public void onBarrage(IncrSyncRoomBarrage barrage) {

        }

        public void onCommon(String extra, String noticeType) {

        }

        public void onRoomExtra(RoomMessageCommand command) {

        }

        public void onBroadcastAnnouncement(BroadcastAnnouncementCommand command) {

        }

        public void onGlobalCommand(GlobalCommand command) {

        }

    }
}
