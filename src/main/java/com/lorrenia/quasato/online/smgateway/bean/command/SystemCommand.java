/*
 * Carries a system command from the gateway. The base constructor parses the bytes as
 * GatewayProto.SystemCommand, and handleCommandData copies type, uid, msg and extra into public
 * fields that have no initializers to reset them.
 */
package com.lorrenia.quasato.online.smgateway.bean.command;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

/**
 * 系统命令: 1 the user logged in elsewhere or was kicked (uid names whom), 2 the gateway closes the
 * session.
 */
public class SystemCommand extends SMGatewayCommand<GatewayProto.SystemCommand> {
    public int type;
    public long uid;
    public String msg;
    public String extra;

    public SystemCommand(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.SystemCommand parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.SystemCommand.parseFrom(data);
    }

    @Override
    protected void handleCommandData(GatewayProto.SystemCommand cmd) {
        type = cmd.getType();
        uid = cmd.getUid();
        msg = cmd.getMsg();
        extra = cmd.getExtra();
    }

    @Override
    public String toString() {
        // extra is left out of the string that the base class logs.
        return "SystemCommand{type=" + type + ", uid=" + uid + ", msg='" + msg + "'}";
    }
}
