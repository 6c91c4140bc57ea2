/*
 * Opens a party (ktv) or live room from a room state label, either right away or after ending the
 * current live session. jumpToRoom builds a deep link from the type, then takes one of three
 * paths. It opens directly when room jumping is disabled or the live tag allows it. It
 * force-finishes the live and opens 100 ms later when a live is in progress. Otherwise it shows a
 * confirmation dialog whose confirm button does the same finish-then-open. The optional
 * RoomJumpCallback fires only after the URL has been opened. Every call that passes the parameter
 * check logs a recommend event.
 */
package com.lorrenia.quasato.online.party

import android.content.Context
import android.content.DialogInterface
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.onlinelib.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 处理关于房间状态标签和房间跳转工具类
 */
object RoomStateLabelHelper {

    /**
     * Called right after UrlRouter.openUrl on every path that opens a room, including the delayed
     * ones.
     */
    interface RoomJumpCallback {
        fun onJumped()
    }

    /**
     * 标签为 live 时查询对应直播是否已结束
     */
    fun checkLiveEnded(roomType: String?, liveOrKtvId: String?) : Boolean? {
        // Non-live types return false without querying. A live id that does not parse as a Long is
        // passed as null, and a null bridge result comes back as null.
        return if ("live" == roomType) {
            PreferenceStore.LogBridge.call("app", "/isLiveEnd", liveOrKtvId?.toLongOrNull()) as Boolean?
        } else {
            false
        }
    }

    /**
     * 根据不同的类型进行房间跳转，带回调
     */
    @JvmOverloads
    fun jumpToRoom(context: Context, type: String?, liveOrKtvId: String?, ldTag: String?,
                   callback: RoomJumpCallback? = null) {
        // All three values must be non-empty even for ktv, whose URL does not use ldTag.
        if (type.isNullOrEmpty() || liveOrKtvId.isNullOrEmpty() || ldTag.isNullOrEmpty()) {
            Logger2.logError("RoomStateLabelHelper", "jump room params error")
            return
        }

        // Used only in the dialog text; it stays empty for unknown types.
        var roomName = ""
        // For example, "ktv" with id "42" builds a party room URL from the id alone. An unknown
        // type yields an empty URL, which is still routed below.
        val roomUrl: String = when (type) {
            "ktv" -> {
                roomName = ResourceUtils.getString(R.string.common_party).lowercase()
                DeepLinks.BUILDER.getPartyRoomUrl(liveOrKtvId)
            }
            "live" -> {
                roomName = ResourceUtils.getString(R.string.common_live).lowercase()
                DeepLinks.BUILDER.getPlayLiveUrl(ldTag, liveOrKtvId)
            }
            else -> {
                ""
            }
        }

        // 未启用时直接跳转
        if (!LiveManager.isJumpRoomEnabled()) {
            UrlRouter.openUrl(context, roomUrl)
            callback?.onJumped()
            logRecommend(type)
            return
        }

        // Only live jumps are checked here, so a ktv jump always falls through to the context
        // check.
        if (type == "live" && LiveManager.canJumpToRoom(ldTag)) {
            UrlRouter.openUrl(context, roomUrl)
            callback?.onJumped()
            logRecommend(type)
            return
        }

        // If the context is no longer active, nothing opens and the callback does not fire, but
        // the event is still logged.
        if (ActivityUtils.isContextActive(context)) {
            if (LiveManager.isInLive()) {
                AppRouter.forceFinishLive()
                // The open runs 100 ms later on the main thread, after forceFinishLive has already
                // been called.
                AndroidSchedulers.mainThread().scheduleDirect(JumpRunnable(context, roomUrl, callback), 100L, TimeUnit.MILLISECONDS)
            } else {
                // Participants and anchors get different prompts, and both are formatted with
                // roomName.
                val msg = if (LiveManager.isParticipant()) {
                    ResourceUtils.getString(R.string.room_state_label_jump_tip_participant, roomName)
                } else {
                    ResourceUtils.getString(R.string.room_state_label_jump_tip_anchor, roomName)
                }

                val build = DialogUtils.showDialog(context,
                        null,
                        msg,
                        ResourceUtils.getString(com.lorrenia.quasato.general.R.string.txt_confirm),
                        JumpConfirmListener(context, roomUrl, callback),
                        ResourceUtils.getString(com.lorrenia.quasato.general.R.string.cancle),
                        EmptyClickListener)
                // No dialog appears when showDialog returns null.
                build?.show()
            }
        }

        // Reached as soon as the dialog is shown, so a jump the user later cancels is logged as
        // well.
        logRecommend(type)
    }

    private class JumpConfirmListener(private val context: Context, private val url: String,
                                      private val callback: RoomJumpCallback?) : DialogInterface.OnClickListener {
        /**
         * Confirming repeats the in-live path: finish the live, then open the URL and fire the
         * callback 100 ms later.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            AppRouter.forceFinishLive()
            AndroidSchedulers.mainThread().scheduleDirect(
                    {
                        UrlRouter.openUrl(context, url)
                        callback?.onJumped()
                    }, 100L, TimeUnit.MILLISECONDS)
        }
    }

    private object EmptyClickListener : DialogInterface.OnClickListener {
        /**
         * The cancel button does nothing here.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    private class JumpRunnable(private val context: Context, private val url: String,
                               private val callback: RoomJumpCallback?) : Runnable {
        override fun run() {
            UrlRouter.openUrl(context, url)
            callback?.onJumped()
        }
    }

    private fun logRecommend(type: String?) {
        // "ktv" maps to ktv_recommend; any other type, including unknown ones, maps to
        // live_recommend.
        val eventName = if (type == "ktv") "ktv_recommend" else "live_recommend"
        EventLogger.getInstance().logEvent(
                StateManager.getInstance().currentPageName,
                eventName,
                StateManager.getInstance().currentSource,
                null
        )
    }



}
