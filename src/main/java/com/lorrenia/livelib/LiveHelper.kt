package com.lorrenia.livelib

import android.app.Activity
import android.app.ActivityManager
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.online.event.RoomPlayStateEvent
import com.lorrenia.quasato.share.ShareLauncher

/** What the live room page asks of the live part: sharing a live, the app's background state, the chat's report. */
object LiveHelper {

    private const val WHATSAPP = "com.whatsapp"
    private var sharing = false

    /**
     * Shares the live's link, [channel] 1 on WhatsApp (true when WhatsApp took it), 2 on Facebook
     * (the share step is then over for the room, which goes on through RoomPlayStateEvent); one
     * Facebook share at a time, until the room has handled it.
     */
    @JvmStatic
    fun share(activity: Activity, channel: Int, model: LiveModel): Boolean {
        if (sharing) {
            return false
        }
        val link = "imy://playlive?uid=${model.creator?.userID ?: ""}&liveId=${model.live_id ?: ""}"
        if (channel == 2) {
            sharing = true
            ShareLauncher.shareFacebookLinkViaDialog(activity, link, null)
            RxBus.getInstance().post(RoomPlayStateEvent())
            return false
        }
        if (activity.packageManager.getLaunchIntentForPackage(WHATSAPP) == null) {
            return false
        }
        ShareLauncher.shareToWhatsApp(activity, link)
        return true
    }

    /** The room has handled the share. */
    @JvmStatic
    fun refreshShareState(activity: Activity) {
        sharing = false
    }

    @JvmStatic
    fun isAppInBackground(activity: Activity): Boolean {
        val state = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(state)
        return state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    @JvmStatic
    fun reportChat(model: LiveModel?) {
        Analytics.logEvent("live", "live_chat", "live_id=${model?.live_id ?: ""}")
    }
}
