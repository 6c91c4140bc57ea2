/*
 * Builds a VoiceChat backend for a role and a channel code, and returns it only after its initSdk
 * reports success. Each branch builds one engine and tries initSdk. On failure it calls destroySdk
 * and falls through, so a failed engine is never returned and the call ends with null.
 */
package com.lorrenia.voicechat.core

import android.content.Context
import com.lorrenia.voicechat.VoiceChat
import com.lorrenia.voicechat.rtc.ZorroVoiceChatEngine
import com.lorrenia.voicechat.ttt.TTTVoiceChatImpl
import com.lorrenia.voicechat.zego.ZegoVoiceChatImpl

object VoiceChannelFactory {

    /**
     * 工厂方法
     * 按通道类型创建对应的实现，初始化失败时销毁并返回 null
     */
    fun createChannel(
            role: Int,
            supportedChannel: Int,
            context: Context): VoiceChat? {
        if (role != 0 && role != 1) {
            //只支持角色 0 和 1
            return null
        }

        // Codes are matched by equality: 2 builds ZorroVoiceChatEngine, 8 builds ZegoVoiceChatImpl
        // and 1 builds TTTVoiceChatImpl. Any other code, for example 4, matches no branch and
        // yields null.
        if (supportedChannel == 2) {
            //新建频道
            val zorro = ZorroVoiceChatEngine()
            if (zorro.initSdk(role, context)) {
                return zorro
            }
            zorro.destroySdk()
        }

        if (supportedChannel == 8) {
            //新建Zego频道
            val zegoEngine = ZegoVoiceChatImpl()
            if (zegoEngine.initSdk(role, context)) {
                return zegoEngine
            }
            zegoEngine.destroySdk()
        }

        if (supportedChannel == 1) {
            //新建ttt频道
            val tttImpl = TTTVoiceChatImpl()
            if (tttImpl.initSdk(role, context)) {
                return tttImpl
            }
            tttImpl.destroySdk()
        }

        return null
    }

}
