/*
 * Carries an incremental-sync notice from the gateway. The base constructor parses the bytes as
 * GatewayProto.IncrSyncCommand, and handleCommandData copies its room type, uuid, source and
 * version into public fields. The is...Source checks then compare source with the three known
 * source names.
 */
package com.lorrenia.quasato.online.smgateway.bean.command;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

/**
 * 增量同步通知: the room's data of a source changed up to version; the syncer of that source pulls
 * the changes.
 */
public class IncrSyncCommand extends SMGatewayCommand<GatewayProto.IncrSyncCommand> {
    public static final String SOURCE_USER_LIST = "user_list_source";
    public static final String SOURCE_NOTICE = "notice_source";
    public static final String SOURCE_V2_INCR_COMMON = "v2_incr_common_source";

    public int roomType;
    public long uuid;
    public String source;
    public long version;

    /**
     * The fields are filled during super(data). They have no initializers here, so those values
     * are not reset afterwards.
     */
    public IncrSyncCommand(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.IncrSyncCommand parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.IncrSyncCommand.parseFrom(data);
    }

    @Override
    protected void handleCommandData(GatewayProto.IncrSyncCommand cmd) {
        roomType = cmd.getRoomType();
        uuid = cmd.getUuid();
        source = cmd.getSource();
        version = cmd.getVersion();
    }

    /**
     * equals is called on the constant, so a null source gives false. A source outside the three
     * constants makes every check false.
     */
    public boolean isUserListSource() {
        return SOURCE_USER_LIST.equals(source);
    }

    public boolean isNoticeSource() {
        return SOURCE_NOTICE.equals(source);
    }

    public boolean isV2IncrCommonSource() {
        return SOURCE_V2_INCR_COMMON.equals(source);
    }

    @Override
    public String toString() {
        return "IncrSyncCommand{roomType=" + roomType + ", uuid=" + uuid + ", source='" + source + "', version=" + version + '}';
    }
}
