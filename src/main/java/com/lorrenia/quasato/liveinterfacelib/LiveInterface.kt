/*
 * Exposes live-room features of another module through string routes. Each member calls
 * PluginManager.navigate with the module key, one route constant and any arguments, and returns or
 * casts what comes back, so callers never reference the live module directly. The route strings
 * must match what that module registers. Only isLoginLiveRoom falls back to a default. The other
 * value-returning members cast directly and throw if navigate returns null or another type.
 */
package com.lorrenia.quasato.liveinterfacelib

import android.content.Context
import androidx.fragment.app.Fragment
import com.lorrenia.zeldaplugin.provider.PluginManager

object LiveInterface {
    /**
     * Module key passed first to every navigate call in this object.
     */
    const val MODULE = "livelib"
    const val ROUTER_IS_LOGIN_LIVE_ROOM = "/isLoginLiveRoom"

    const val ROUTER_RESUME_LIVE_ROOM = "/resumeLiveRoom"

    const val ROUTER_GET_LIVE_HALL_FRAGMENT = "/getLiveHallFragment"

    const val EVENT_STREAM_PRELOADER_INIT = "/streamPreloaderInit"


    const val ROUTER_JUMP_2_BROADCASTER_LEVEL_ACTIVITY = "/jump2BroadcasterLevelActivity"
    const val ROUTER_JUMP_2_BROADCASTER_LEVEL_TASK_ACTIVITY = "/jump2BroadcasterLevelTaskActivity"
    const val ROUTER_JUMP_2_START_LIVE_ACTIVITY = "/jump2StartLiveActivity"

    const val REPORTER_LIVE_GATEWAY_ERROR = "/liveGatewayErrorReport"

    const val ROUTER_STREAM_TYPE_SUPPORT_ALL = "/streamTypeSupportAll"
    const val ROUTER_IS_VALID_STREAM_TYPE = "/isValidStreamType"
    const val ROUTER_SET_STREAM_TYPE_SUPPORT = "/setStreamTypeSupport"


    const val ROUTER_SET_ZEGO_SDK_CONTEXT = "/setZegoSDKContext"
    const val ROUTER_FORCE_FINISH_LIVE = "/forceFinishLive"

    const val ROUTER_IS_LIVE_END = "/isLiveEnd"

    /**
     * A safe cast with an elvis default, so a null or non-Boolean result reads as false rather
     * than throwing.
     */
    @JvmStatic
    val isLoginLiveRoom: Boolean
        get() = PluginManager.navigate(MODULE, ROUTER_IS_LOGIN_LIVE_ROOM) as? Boolean ?: false

    /**
     * Hard cast: a null result throws here instead of returning null.
     */
    @JvmStatic
    val liveHallFragment: Fragment
        get() = PluginManager.navigate(MODULE, ROUTER_GET_LIVE_HALL_FRAGMENT) as Fragment

    @JvmStatic
    fun resumeLiveRoom() {
        PluginManager.navigate(MODULE, ROUTER_RESUME_LIVE_ROOM)
    }

    @JvmStatic
    fun initStreamPreloader() {
        PluginManager.navigate(MODULE, EVENT_STREAM_PRELOADER_INIT)
    }


    @JvmStatic
    fun jump2BroadcasterLevelActivity(context: Context, userId: String) {
        PluginManager.navigate(
            MODULE,
            ROUTER_JUMP_2_BROADCASTER_LEVEL_ACTIVITY,
            context,
            userId
        )
    }

    @JvmStatic
    fun jump2BroadcasterLevelTaskActivity(context: Context, userId: String) {
        PluginManager.navigate(
            MODULE,
            ROUTER_JUMP_2_BROADCASTER_LEVEL_TASK_ACTIVITY,
            context,
            userId
        )
    }

    @JvmStatic
    fun jump2StartLiveActivity(context: Context) {
        PluginManager.navigate(MODULE, ROUTER_JUMP_2_START_LIVE_ACTIVITY, context)
    }

    @JvmStatic
    fun reportLiveGatewayError(reportParams: Map<String, Any>) {
        PluginManager.navigate(MODULE, REPORTER_LIVE_GATEWAY_ERROR, reportParams)
    }

    /**
     * Unchecked generic cast; element types are not verified until a caller reads an element as
     * String.
     */
    @JvmStatic
    val streamTypeSupportAll: List<String>
        get() =
            PluginManager.navigate(MODULE, ROUTER_STREAM_TYPE_SUPPORT_ALL) as List<String>

    /**
     * The type string is passed through unchanged, and a null or non-Boolean result throws on the
     * cast.
     */
    @JvmStatic
    fun isValIdStreamType(type: String): Boolean =
            PluginManager.navigate(MODULE, ROUTER_IS_VALID_STREAM_TYPE, type) as Boolean

    @JvmStatic
    fun setStreamTypeSupport(type: String, enable: Boolean) {
        // Route arguments are passed in order: type first, then enable.
        PluginManager.navigate(MODULE, ROUTER_SET_STREAM_TYPE_SUPPORT, type, enable)
    }

    @JvmStatic
    fun setZegoContext() {
        PluginManager.navigate(MODULE, ROUTER_SET_ZEGO_SDK_CONTEXT)
    }

    fun forceFinishLive() {
        PluginManager.navigate(MODULE, ROUTER_FORCE_FINISH_LIVE)
    }

    /**
     * A null liveId is forwarded as-is; interpreting it is left to the route handler.
     */
    fun isLiveEnd(liveId: Long?): Boolean {
        return PluginManager.navigate(MODULE, ROUTER_IS_LIVE_END, liveId) as Boolean
    }
}
