/*
 * Receives pushed gateway packets, decodes each into a command object and routes it to an
 * overridable hook. onPacket switches on the numeric message type to one private handle method.
 * That method parses the bytes, screens room-bound messages against the subclass's getRoomId and
 * getRoomType, and calls the matching on… method. Exceptions thrown while parsing or dispatching
 * are caught in onPacket, so they do not reach the caller. Most default hooks only log, and only
 * when debug mode was on at construction; subclasses override the hooks they need.
 */
package com.lorrenia.quasato.online.smgateway.handler;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.smgateway.callback.PacketListener;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.GlobalCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.IncrSyncCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand;


/**
 * gateway push的命令监听者
 */
public abstract class GatewayCommandHandler implements PacketListener {

    /**
     * Read once when the handler is built, so switching debug mode later does not change what an
     * existing handler's default hooks log.
     */
    private final boolean logEnabled = AppConfig.INSTANCE.isDebugMode();

    private ResponseParser responseParser = new ResponseParser();

    /**
     * Final so subclasses customise only the hooks, never the routing. A message type without a
     * case below is dropped without any log line.
     */
    @Override
    public final void onPacket(byte[] data, int msgType) {
        try {
            switch (msgType) {
                case 50331905:
                    handleSystemCommand(data);
                    break;
                // The same number is mapped to SendRoomMessageRes in ResponseParser; here it is
                // treated as a pushed room message, and the two tables do not share logic.
                case 33554697:
                    handleRoomMessage(data);
                    break;
                case 33554946:
                    handleIncrSync(data);
                    break;
                case 33555970:
                    handleGlobalCommand(data);
                    break;
                case 33555969:
                    handleBroadcastAnnouncement(data);
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // Protobuf decode errors are also logged under the SMGateway tag; any other exception
            // only prints its stack trace.
            e.printStackTrace();
            Logger2.log("SMGateway", "Gateway proto resolve error: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parse exceptions reach onPacket, which catches them. Null data is dropped before parsing.
     */
    private void handleBroadcastAnnouncement(byte[] data) throws InvalidProtocolBufferException {
        if (data == null) return;
        BroadcastAnnouncementCommand broadcastAnnouncementCommand =
                new BroadcastAnnouncementCommand(data);
        onBroadcastAnnouncement(broadcastAnnouncementCommand);
    }

    private void handleGlobalCommand(byte[] data) throws InvalidProtocolBufferException {
        // Same null guard as the broadcast path. The system, room and incr-sync handlers have no
        // such guard and pass data to their constructors as-is.
        if (data == null) return;
        GlobalCommand globalCommand = new GlobalCommand(data);
        // Only APP_COMMON reaches a hook; every other command type is only logged by its enum
        // name.
        switch (globalCommand.getCmdType()) {
            case APP_COMMON:
                onGlobalCommonCommand(globalCommand);
                break;
            default:
                Logger2.log("SMGateway", "handleGlobalCommandMessage: " + globalCommand.getCmdType().name());
        }

    }

    /**
     * gateway透传过来的内容。
     */
    protected void onGlobalCommonCommand(GlobalCommand globalCommand) {
        // The default logs the payload decoded as UTF-8 whether or not debug mode is on; an
        // override that does not call super drops this log.
        ByteString msgContentBytes = globalCommand.getMsgContentBytes();
        if (msgContentBytes != null) {
            Logger2.log("SMGateway", "onGlobalCommonCommand,Msg Content: " + msgContentBytes.toStringUtf8());
        } else {
            Logger2.log("SMGateway", "onGlobalCommonCommand,Msg Content is null");
        }
    }

    private void handleSystemCommand(byte[] data) throws InvalidProtocolBufferException {
        SystemCommand systemCommand = new SystemCommand(data);
        onSystemCommand(systemCommand);
    }

    private void handleRoomMessage(byte[] data) throws InvalidProtocolBufferException {
        RoomMessageCommand roomMessageCommand = new RoomMessageCommand(data);
        // Both type and ID must equal the current room unless isRoomCheckSkipped returns true. For
        // example, with current room 100 of type 1, a message for room 200 of type 1 is dropped
        // and both pairs are logged.
        if (!isRoomCheckSkipped() && (getRoomType() != roomMessageCommand.roomType || getRoomId() != roomMessageCommand.roomId)) {
            AppLogger.log("SMGateway", "room message is not match cur roomType/roomId, " +
                    "curRoomId: " + getRoomId() + ", msgRoomId: " + roomMessageCommand.roomId
                    + ", curRoomType: " + getRoomType() + ", msgRoomType: " + roomMessageCommand.roomType);
            return;
        }

        // Sub-type values without a case, such as 6 or 7, match nothing and the message is ignored
        // silently after passing the room check.
        switch (roomMessageCommand.type) {
            case 0:
                onRoomChatCommand(roomMessageCommand);
                break;

            case 1:
                onRoomPowerInfoCommand(roomMessageCommand);
                break;

            case 2:
                onKtvNotifyCommand(roomMessageCommand);
                break;

            case 3:
                onRoomUserNotifyCommand(roomMessageCommand);
                break;

            case 4:
                onRoomCommonCommand(roomMessageCommand);
                break;

            case 5:
                onRoomNotifyCommand(roomMessageCommand);
                break;

            case 8:
                onWarningNotifyCommand(roomMessageCommand);
                break;

            case 9:
                onRoomEventCommand(roomMessageCommand);
                break;

            case 10:
                onRoomExtraCommand(roomMessageCommand);
                break;
        }
    }


    private void handleIncrSync(byte[] data) throws InvalidProtocolBufferException {
        IncrSyncCommand incrSyncCommand = new IncrSyncCommand(data);
        // Unlike room messages, this check ignores isRoomCheckSkipped, and the message's uuid is
        // what gets compared with the current room ID.
        if (getRoomType() != incrSyncCommand.roomType || getRoomId() != incrSyncCommand.uuid) {
            AppLogger.log("SMGateway", "incrsync command is not match cur roomType/roomId, " +
                    "curRoomId: " + getRoomId() + ", msgRoomId: " + incrSyncCommand.uuid
                    + ", curRoomType: " + getRoomType() + ", msgRoomType: " + incrSyncCommand.roomType);
            return;
        }

        // Sources are tested in this order, so a command reporting more than one source reaches
        // only the first matching hook; one matching none is dropped.
        if (incrSyncCommand.isV2IncrCommonSource()) {
            onV2IncrSyncCommand(incrSyncCommand);
        } else if (incrSyncCommand.isUserListSource()) {
            onIncrSyncUserListCommand(incrSyncCommand);
        } else if (incrSyncCommand.isNoticeSource()) {
            onIncrSyncNoticeCommand(incrSyncCommand);
        }
    }

    /**
     * 当前房间ID
     */
    protected abstract long getRoomId();

    /**
     * 当前房间类型
     */
    protected abstract int getRoomType();


    /**
     * 广播弹幕信息
     */
    protected void onBroadcastAnnouncement(BroadcastAnnouncementCommand announcementCommand) {

    }

    /**
     * 系统消息命令
     */
    protected void onSystemCommand(SystemCommand systemCommand) {
        // The default hooks below share this pattern: log the command's toString only if debug was
        // on when the handler was built, otherwise do nothing.
        if (logEnabled) {
            Logger2.log("SMGateway", "onSystemCommand: " + systemCommand.toString());
        }
    }

    /**
     * 房间聊天消息命令
     */
    protected void onRoomChatCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onRoomChatCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * 房间积分信息变化通知
     */
    protected void onRoomPowerInfoCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onRoomPowerInfoCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * KTV通知命令
     */
    protected void onKtvNotifyCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onKtvNotifyCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * 房间用户通知
     */
    protected void onRoomUserNotifyCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onRoomUserNotifyCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * 房间通用信息
     */
    protected void onRoomCommonCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onRoomCommonCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * 房间消息通知
     */
    protected void onRoomNotifyCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onRoomNotifyCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * 警告信息通知
     */
    protected void onWarningNotifyCommand(RoomMessageCommand roomMessageCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onWarningNotifyCommand: " + roomMessageCommand.toString());
        }
    }

    /**
     * 房间消息事件
     */
    protected void onRoomEventCommand(RoomMessageCommand roomMessageCommand) {
    }

    /**
     * 房间扩展定制消息
     */
    protected void onRoomExtraCommand(RoomMessageCommand roomMessageCommand) {

    }

    /**
     * 用户列表的增量同步命令
     */
    protected void onIncrSyncUserListCommand(IncrSyncCommand incrSyncCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onIncrSyncUserListCommand: " + incrSyncCommand.toString());
        }
    }

    /**
     * 房间公告的增量同步命令
     */
    protected void onIncrSyncNoticeCommand(IncrSyncCommand incrSyncCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onIncrSyncNoticeCommand: " + incrSyncCommand.toString());
        }
    }

    /**
     * v2增量同步命令
     */
    protected void onV2IncrSyncCommand(IncrSyncCommand incrSyncCommand) {
        if (logEnabled) {
            Logger2.log("SMGateway", "onV2IncrSyncCommand: " + incrSyncCommand.toString());
        }
    }

    /**
     * 返回true时，房间消息不校验当前房间类型和房间ID
     */
    protected boolean isRoomCheckSkipped() {
        // Default keeps the room filter in handleRoomMessage on; incr-sync messages are filtered
        // regardless of this value.
        return false;
    }
}
