/*
 * Decodes a gateway broadcast announcement. parseData turns raw bytes into the GatewayProto
 * message, and handleCommandData keeps its task id, its scene bit mask and its JSON content, which
 * Gson maps to a BroadcastAnnouncementContent. isSupportScene then tests the mask against the
 * SCENE_ bit constants.
 */
package com.lorrenia.quasato.online.smgateway.bean.command

import android.text.TextUtils

import com.google.gson.Gson
import com.google.protobuf.InvalidProtocolBufferException
import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.bean.BroadcastAnnouncementContent

/**
 * Gateway下发广播命令
 */
class BroadcastAnnouncementCommand @Throws(InvalidProtocolBufferException::class) constructor(data: ByteArray) : SMGatewayCommand<GatewayProto.BroadcastAnnouncementCommand>(data) {
    /**
     * 任务id
     */
    var taskId: Long = 0
    /**
     * 使用场景，与场景值(如SCENE_KTV_MULTI、SCENE_KTV_PARTY)进行位运算判断是否需要在该场景展示
     */
    var scene: Long = 0
    /**
     * 广播内容,字符串格式为json
     */
    var content: BroadcastAnnouncementContent? = null

    /**
     * 解析protobuf格式数据，抛出异常交给命令处理
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun parseData(data: ByteArray?): GatewayProto.BroadcastAnnouncementCommand {
        return GatewayProto.BroadcastAnnouncementCommand.parseFrom(data)
    }

    /**
     * protobuf格式解析成功，保存信息
     */
    override fun handleCommandData(cmd: GatewayProto.BroadcastAnnouncementCommand) {
        taskId = cmd.getTaskId()
        scene = cmd.getScene()
        try {
            // Empty content is skipped, and malformed JSON only prints a stack trace, so in both
            // cases content keeps its prior value, which is null on a new command.
            if (!TextUtils.isEmpty(cmd.getContent())) {
                content = Gson().fromJson(cmd.getContent(), BroadcastAnnouncementContent::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否支持该场景
     */
    fun isSupportScene(childScene: Long): Boolean {
        // Infix and binds tighter than ==, so every bit of childScene must be set in scene: with
        // scene 3, SCENE_KTV_MULTI (2) passes and SCENE_LIVE (4) fails.
        return scene and childScene == childScene
    }

    companion object {
        /**
         * KTV派对场景
         */
        const val SCENE_KTV_PARTY = 1L shl 0
        /**
         * 多人卡拉OK场景
         */
        const val SCENE_KTV_MULTI = 1L shl 1
        /**
         * 直播场景
         */
        const val SCENE_LIVE = 1L shl 2
    }

}
