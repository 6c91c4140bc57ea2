/*
 * Decodes a global app message pushed by the gateway. parseData parses the bytes as a
 * SendAppMessageCommand, and handleCommandData copies the operator uid and the command type. When
 * the message part is present, it also copies the message type and the content, which stays an
 * undecoded ByteString.
 */
package com.lorrenia.quasato.online.smgateway.bean.command

import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.lorrenia.framework.smgateway.proto.AppMessageProto
import com.lorrenia.framework.smgateway.proto.GatewayProto

/**
 * 全局下发的应用消息命令。
 */
class GlobalCommand @Throws(InvalidProtocolBufferException::class) constructor(data: ByteArray) : SMGatewayCommand<GatewayProto.SendAppMessageCommand>(data) {
    var opUid: Long = 1
    var cmdType: AppMessageProto.CmdType = AppMessageProto.CmdType.APP_COMMON
    var msgType: String? = null
    var msgContentBytes: ByteString? = null

    /**
     * 解析protobuf格式数据，抛出异常交给命令处理
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun parseData(data: ByteArray?): GatewayProto.SendAppMessageCommand {
        return GatewayProto.SendAppMessageCommand.parseFrom(data)
    }

    /**
     * protobuf格式解析成功，保存信息
     */
    override fun handleCommandData(cmd: GatewayProto.SendAppMessageCommand?) {
        // A null command leaves the defaults, opUid 1 and APP_COMMON, and a command without msg
        // leaves msgType and msgContentBytes null.
        if (cmd != null) {
            opUid = cmd.getOpUid()
            cmdType = cmd.getCmdType()
            if (cmd.hasMsg()) {
                msgType = cmd.getMsg().getMsgType()
                msgContentBytes = cmd.getMsg().getMsgContent()
            }
        }
    }

    companion object {
        const val USER_LEVEL_EXP_INCREASE = "user_level_exp_increase"
        const val USER_LEVEL_UPGRADE = "user_level_upgrade"
    }
}
