package com.lorrenia.livelib

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorrenia.framework.App
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.livelib.admin.LiveAdminListActivity
import com.lorrenia.livelib.level.BroadcasterLevelActivity
import com.lorrenia.livelib.level.BroadcasterLevelTaskActivity
import com.lorrenia.livelib.rank.LiveRankingActivity
import com.lorrenia.livelib.room.LiveRoomActivity
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * The live part's pages, opened by class: the live room (watching a live, "type" 2, or hosting
 * one, "type" 1, with the live as "data" or its host and live as "uid" and "liveId"), the host's
 * ranking, the broadcaster level pages, and the profile and chat pages that the room hands on to.
 */
object LiveNavigator {

    private const val WATCH = 2
    private const val PUBLISH = 1

    /** Watches model's live; source and bypass tell the logs where the room was opened from. */
    @JvmStatic
    fun openRoom(context: Context, model: LiveModel, source: String?, bypass: LogBypassBean?, categoryId: String?) {
        val intent = Intent(context, LiveRoomActivity::class.java)
                .putExtra("data", model)
                .putExtra("uid", model.creator?.userID)
                .putExtra("type", WATCH)
                .putExtra("key_category_id", categoryId)
                .putExtra("log_bypass_bean", bypass)
                .putExtra("live_source", source)
        start(context, intent)
    }

    /** A live of the live hall's category, opened from page pageName. */
    @JvmStatic
    fun openLiveRoom(context: Context?, model: LiveModel, categoryId: String?, bypass: LogBypassBean?, pageName: String?) {
        openRoom(context ?: return, model, pageName, bypass, categoryId)
    }

    /** The user's own live room, to go live. */
    @JvmStatic
    fun startLive(context: Context?) {
        start(context ?: return, Intent(context, LiveRoomActivity::class.java).putExtra("type", PUBLISH))
    }

    /** Brings back the live room that the user is in (its float window or a notification's tap). */
    @JvmStatic
    fun resumeLiveRoom() {
        val context = App.INSTANCE
        val intent = Intent(context, LiveRoomActivity::class.java)
                .putExtra("uid", LiveManager.getBroadcasterId())
                .putExtra("liveId", LiveManager.getLiveId().toString())
                .putExtra("type", LiveManager.getPublishMode())
        start(context, intent)
    }

    @JvmStatic
    @JvmOverloads
    fun openProfile(context: Context?, uid: String?, log: Any? = null) {
        ProfileNavigator.openProfile(context, uid, log)
    }

    @JvmStatic
    fun openUserPage(activity: Activity?, uid: String?) {
        ProfileNavigator.openProfile(activity, uid)
    }

    @JvmStatic
    fun openChat(activity: Activity?, uid: String?) {
        activity ?: return
        val user = UserModel()
        user.userID = uid
        ChatServiceFacade.launchPrivateChatByUserModel(activity, user, "live_room")
    }

    /** The host's ranking: who gave the host most, in this live, in 24 hours and ever. */
    @JvmStatic
    fun openRoomRank(activity: Activity?, anchorId: String?) {
        activity ?: return
        activity.startActivity(Intent(activity, LiveRankingActivity::class.java).putExtra("user_id", anchorId))
    }

    /**
     * The host's ranking opened from the room's starlight count, for a result: [requestCode]'s
     * answer 10001 asks the room to open its gift panel.
     */
    @JvmStatic
    fun openPublish(activity: Activity?, anchorId: String?, requestCode: Int) {
        activity ?: return
        activity.startActivityForResult(Intent(activity, LiveRankingActivity::class.java).putExtra("user_id", anchorId), requestCode)
    }

    /** The admins of the live room [roomId], whom its host removes there. */
    @JvmStatic
    fun openAdminList(context: Context?, model: LiveModel, roomId: Long) {
        context ?: return
        start(context, Intent(context, LiveAdminListActivity::class.java).putExtra("room_id", roomId))
    }

    @JvmStatic
    fun openAnchorLevel(activity: Activity?, uid: Long) {
        jumpToBroadcasterLevel(activity ?: return, uid)
    }

    @JvmStatic
    fun openAnchorLevel(activity: Activity?, uid: String) {
        jumpToBroadcasterLevel(activity ?: return, uid.toLongOrNull() ?: 0L)
    }

    /** The level tasks, for a user whose broadcaster level has not opened yet. */
    @JvmStatic
    fun openAnchorLevelIntro(activity: Activity?, uid: Long) {
        jumpToBroadcasterLevelTask(activity ?: return, uid)
    }

    @JvmStatic
    fun jumpToBroadcasterLevel(context: Context, uid: Long) {
        start(context, Intent(context, BroadcasterLevelActivity::class.java).putExtra("uid", uid))
    }

    @JvmStatic
    fun jumpToBroadcasterLevelTask(context: Context, uid: Long) {
        start(context, Intent(context, BroadcasterLevelTaskActivity::class.java).putExtra("uid", uid))
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
