/*
 * Runs a party room screen. onCreate resets PartyRoomStats, subscribes to bus and login events,
 * and asks the presenter to load the room; showRoom then joins the room through RoomManager, binds
 * it into settings and passes it to the content fragment. Song choices arrive as MediaLogRecord
 * events, are stored in settings and are broadcast through messageHandler. onBackPressed uses
 * seat, queue and singing state to choose between quit dialogs, a message and closing. Facebook
 * and bus share results both lead to a server share report.
 */
package com.lorrenia.ktvlib

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.lorrenia.log.AppLogger
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.RoomDetailPresenter
import com.lorrenia.ktvlib.contract.RoomDetailView
import com.lorrenia.ktvlib.controller.PartyFloatWindow
import com.lorrenia.ktvlib.data.PartyPrefs
import com.lorrenia.ktvlib.data.PartyRoomQueue
import com.lorrenia.ktvlib.data.PartyRoomStats
import com.lorrenia.ktvlib.event.ModelMarker
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent
import com.lorrenia.ktvlib.fragment.ContentFragment
import com.lorrenia.ktvlib.fragment.PartyQuitDialogFragment
import com.lorrenia.ktvlib.manager.MessageDispatcher
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.parcel.IntParcel
import com.lorrenia.ktvlib.presenter.PartyEnterPresenter
import com.lorrenia.ktvlib.settings.RoomLogState
import com.lorrenia.ktvlib.settings.SongChoiceLogger
import com.lorrenia.quasato.general.bean.ChatFinishEvent
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.event.MediaLogRecord
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.event.ShareTaskEvent
import com.lorrenia.quasato.online.utils.OnlineChecker
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LoginEvent
import com.lorrenia.quasato.user.model.LogoutEvent
import com.lorrenia.live.config.AppConfig as LiveAppConfig
import com.lorrenia.live.module.drawer.data.DrawerRepository
import com.lorrenia.voicex.user.share.FacebookShareProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class PartyActivity : KtvBaseActivity<RoomDetailPresenter, RoomDetailView>(), RoomDetailView, FacebookShareProvider {
    /**
     * Set from outside through setSharing; while true, onDestroy skips the
     * PartyRoomQueue.updateRooms(null, 1) call.
     */
    private var isSharing: Boolean = false
    /**
     * Resolved on first use, so it must not be read before setContentView in onCreate; a missing
     * fragment or one of another type makes the cast throw.
     */
    private val contentFragment: ContentFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.content_fragment) as ContentFragment
    }

    private val loadingLayout: View by lazy { findViewById<View>(R.id.loading_layout) }

    /**
     * Taken from System.currentTimeMillis, unlike the elapsedRealtime stats, so a wall-clock
     * change moves the 20-second back-press threshold.
     */
    private var createdTimeMillis: Long = 0 // 页面创建时间戳

    /**
     * One CallbackManager per activity; onActivityResult feeds it so the share callback can fire.
     */
    private val facebookCallback by lazy {
        CallbackManager.Factory.create()
    }

    override fun getPageName(): String = "party_room"

    fun isBannerVisible(): Boolean = false

    fun onSetup() {}

    /**
     * The presenter gets the intent this activity was started with, read at creation time, so it
     * can find the room to load.
     */
    override fun createPresenter(): RoomDetailPresenter {
        return PartyEnterPresenter().apply {
            setIntent(this@PartyActivity.intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stats are cleared and the open time is stamped before super.onCreate, so the measured
        // page-open time includes base-class setup; elapsedRealtime matches the clock used for
        // socketConnectStartTime in showRoom.
        PartyRoomStats.resetStats()
        PartyRoomStats.pageOpenStartTime = SystemClock.elapsedRealtime()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ktv_room)
        keepScreenOn()
        subscribeEvents()

        if (AppConfig.isDebugMode()) {
            AppLogger.setDebugEnabled(true)
            AppLogger.setTag("ktv")
        }

        // Subscriptions are already in place when loading starts; the creation timestamp is taken
        // only after refreshRoom returns.
        presenter.refreshRoom()
        createdTimeMillis = System.currentTimeMillis()
    }

    /**
     * Does nothing without a current room or media. Chorus joins skip both the choice log and the
     * cacheTime reset. isSoloMediaType false logs "collab". Pending media and log are stored in
     * settings before the broadcast. If messageHandler is null nothing is sent.
     */
    private fun chooseSong(mediaBean: SMMediaBean?, page: LogRecordBean) {
        if (settings.room == null || mediaBean == null) {
            return
        }
        if (!mediaBean.isChorusJoin) {
            SongChoiceLogger.log(mediaBean.songId, settings, page)
            settings.cacheTime = 0
            val params = HashMap<String, Any?>().apply {
                put("room_id", settings.room?.id)
                put("room_index", settings.room?.index)
                put("media_type", if (!mediaBean.isSoloMediaType) "collab" else "solo")
            }
            EventLogger.getInstance().logEvent(getPageName(), "choose_type", page.page, params)
        }
        settings.pendingMedia = mediaBean
        settings.pendingLog = page
        val message = messageHandler?.handler?.obtainMessage()?.apply {
            what = 760001
            obj = mediaBean
        }
        messageHandler?.broadcast(message)
    }

    /**
     * A locked fragment swallows the back press. Order matters: a user who is singing and also
     * seated gets dialog variant 3, not 5.
     */
    override fun onBackPressed() {
        if (contentFragment.isLocked()) {
            return
        }
        when {
            settings.isMeSinging() -> {
                PartyQuitDialogFragment.show(contentFragment.fragmentManager, contentFragment, 3)
            }
            settings.isUserOnSeat() || settings.hasQueueItem() -> {
                PartyQuitDialogFragment.show(contentFragment.fragmentManager, contentFragment, 5)
            }
            OnlineChecker(this).check() -> {
                messageHandler?.sendWithObject(740003, null)
            }
            PartyPrefs.canShowFloatWindowPermissionRequest() -> {
                PartyQuitDialogFragment.show(contentFragment.fragmentManager, contentFragment)
            }
            else -> {
                // Example: a back press 25 s after creation gives 25000 > 20000, so closing goes
                // through ChatFinishEvent; at 10 s postTask(null) runs directly.
                if (System.currentTimeMillis() - createdTimeMillis > 20 * 1000) {
                    ChatFinishEvent.send(Runnable { contentFragment.postTask(null) }, 1)
                } else {
                    contentFragment.postTask(null)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val listener = RoomManager.room1MListener
        // Leaves the room only while RoomManager still holds this activity's dispatcher as
        // listener, so an instance that has since registered its own dispatcher keeps the room.
        if (listener != null && listener as? MessageDispatcher == messageHandler) {
            RoomManager.leaveRoom()
        }
        AppLogger.setTag(null)
        AppPreferences.prefsHolder.putBoolean("multi_voice_wearing_headphones_tips", true)
        if (!isSharing) {
            PartyRoomQueue.updateRooms(null, 1)
        }
    }

    /**
     * The base class handles the message first; the codes below are only logged here.
     */
    override fun dispatchMessage(msg: Message) {
        super.dispatchMessage(msg)
        when (msg.what) {
            720003 -> {
                Logger2.log(TAG, "暂时忽略消息:PARTY_MODE_MULTI_CHAT_SOCKET_JOINSEAT_SUCCESS")
            }
            720005 -> {
                Logger2.log(TAG, "暂时忽略消息:PARTY_MODE_MULTI_CHAT_SOCKET_QUITSEAT_SUCCESS")
            }
            740006 -> {
                Logger2.log(TAG, "暂时忽略消息:PARTY_ROOM_BAN_SLIDING_CHANGE_ROOM")
            }
            740007 -> {
                Logger2.log(TAG, "暂时忽略消息:PARTY_ROOM_CHANGE_ROOM_NEXT_BY_BUTTON_CLICK")
            }
            740009 -> {
                Logger2.log(TAG, "暂时忽略消息:PARTY_ROOM_UNBAN_SLIDING_CHANGE_ROOM")
            }
        }
    }

    override fun showRoom(room: RoomBean) {
        // A room with no streams closes the screen without joining anything.
        if (room.streams.isNullOrEmpty()) {
            finish()
            return
        }
        val intParcel = intent.getParcelableExtra<IntParcel>("party_feed_jump_room_params")
        // Missing log extras fall back to beans keyed on this page's name, so the log state is
        // never built from null.
        var logRecordBean: LogRecordBean? = intent.getParcelableExtra("logBean")
        if (logRecordBean == null) {
            logRecordBean = LogRecordBean.obtain(getPageName(), "", 0)
        }
        var logBypassBean: LogBypassBean? = intent.getParcelableExtra("log_bypass_bean")
        if (logBypassBean == null) {
            logBypassBean = LogBypassBean(null, getPageName())
        }
        val roomLogState = RoomLogState().apply {
            // Copies only page and position, re-tagged with this page's name.
            logRecord = LogRecordBean.obtain(getPageName(), logRecordBean.page, logRecordBean.position)
            extraParams = logBypassBean
            startTime = SystemClock.elapsedRealtime()
        }

        // enterMode is 3 for a feed jump with value 2 (which also sets the queue position to -1),
        // 1 for a locked room and 0 otherwise.
        if (intParcel?.value == 2) {
            PartyRoomQueue.setPosition(-1)
            PartyRoomStats.enterMode = 3
        } else if (presenter.isRoomLocked) {
            PartyRoomStats.enterMode = 1
        } else {
            PartyRoomStats.enterMode = 0
        }

        DrawerRepository.getInstance().preloadDrawerList(presenter.getRoomId())

        // The float window is stopped before the room comparison; whether it is also dismissed
        // depends on the check below.
        PartyFloatWindow.stop()
        val joinedRoom = RoomManager.getRoom()
        // When the same room id is already joined, the live session's mode and stream type
        // overwrite the freshly loaded values, so the UI matches the active connection.
        if (RoomManager.joined && joinedRoom != null && joinedRoom.id == room.id) {
            if (joinedRoom.roomMode != room.roomMode || joinedRoom.chatStreamType != room.chatStreamType) {
                room.roomMode = joinedRoom.roomMode
                room.chatStreamType = joinedRoom.chatStreamType
            }
        }
        val roomBean = settings.room
        // settings.room still holds the previous room here because setRoomInfo runs later; the
        // float window survives only when it is showing for the room being entered.
        if (!PartyFloatWindow.isShowing() || roomBean == null || roomBean.id != presenter.getRoomId()) {
            PartyFloatWindow.dismiss()
        }
        // Join first, then bind into settings, then register this dispatcher; onDestroy uses that
        // registration to decide whether to leave.
        RoomManager.enterRoom(room)
        settings.bindRoom(room, roomLogState)
        messageHandler?.let { RoomManager.setListener(it) }

        contentFragment.updateRoom(room)
        PartyRoomStats.roomId = room.id
        PartyRoomStats.roomIndex = room.index
        // Stamped just before resume, so the connect timing starts right before RoomManager
        // resumes.
        PartyRoomStats.socketConnectStartTime = SystemClock.elapsedRealtime()
        RoomManager.resume()
    }

    fun setSharing(isSharing: Boolean) {
        this.isSharing = isSharing
    }

    private fun subscribeEvents() {
        // Logging out closes the screen and removes any float window.
        addDisposable(UserManager.logoutEvents().subscribe {
            finish()
            PartyFloatWindow.stop()
            PartyFloatWindow.dismiss()
        })
        RxBus.getInstance().post(IntWrapper(2))
        // Any IntWrapper, whatever its value, makes this instance leave the room and finish.
        addDisposable(
            RxBus.getInstance().toObservable(IntWrapper::class.java).subscribe {
                RoomManager.leaveRoom()
                finish()
            }
        )

        addDisposable(
            RxBus.getInstance().toObservable(RoomInfoChangedEvent::class.java).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                // Events without a room are dropped; only type 8 is handled.
                val room = it.room ?: return@subscribe
                if (it.type == 8) {
                    // 房间模式发生变化
                    if (room.roomMode == 1) {
                        AppPreferences.isNeedShowPartySingButtonGuide = false
                        AppPreferences.isNeedShowPartySingQueueGuide = false
                    }
                    contentFragment.switchContent(room.roomMode)
                    // The activity's own intent is changed and reused, so the new extras also stay
                    // on getIntent; a room that is not Parcelable is stored as null.
                    intent.putExtra("ktv_room_bean", room as? Parcelable)
                    intent.putExtra("party_room_mode", room.roomMode)
                    // SINGLE_TOP with CLEAR_TOP sends the relaunch to this activity with the new
                    // mode extras.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.setClass(this, PartyActivity::class.java)
                    startActivity(intent)
                }
            }
        )

        addDisposable(
            RxBus.getInstance().toObservable(MediaLogRecord::class.java).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                chooseSong(it.mediaBean, it.logRecordBean)
            }
        )

        addDisposable(
            UserManager.loginEvents().subscribe {
                LiveAppConfig.holder.refreshConfig()
                RxBus.getInstance().post(ModelMarker())
                RoomManager.resetRoom()
                AndroidSchedulers.mainThread().scheduleDirect(
                    Runnable { RoomManager.resume() },
                    1000,
                    TimeUnit.MILLISECONDS
                )

                // 登录成功后刷新一次道具列表
                DrawerRepository.getInstance().preloadDrawerList(presenter.getRoomId())
            }
        )

        addDisposable(
            RxBus.getInstance().toObservable(ShareTaskEvent::class.java).subscribe { shareEvent ->
                val targetId = shareEvent.ownerHash
                // Only shares whose ownerHash equals this instance's hashCode are reported.
                // Facebook video shares are left out here, and the Facebook callback's onSuccess
                // reports on its own.
                val hashCode = this@PartyActivity.hashCode()
                if (targetId != null && targetId == hashCode && !isFacebookVideoShare(shareEvent.typeId)) {
                    reportShareRoom()
                }
            }
        )
    }

    /**
     * Both conditions are needed: typeId 2 with the app not installed gives false, so that share
     * is reported from the bus event.
     */
    private fun isFacebookVideoShare(shareType: Int): Boolean {
        return shareType == 2
                && ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.common_share_type_facebook_video))
    }

    /**
     * The result is discarded and errors are ignored.
     */
    private fun reportShareRoom() {
        KtvHttpClient.instance.api.reportShareRoom()
                .compose(RxCache.passThroughTransformer())
                .subscribeIgnoringErrors()
    }

    override fun getCallbackManager(): CallbackManager {
        return facebookCallback
    }

    /**
     * A new callback is built on each call; only onSuccess reports the share, while cancel and
     * error are just logged.
     */
    override fun getShareCallback(): FacebookCallback<Sharer.Result> {
        return object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                Logger2.d("facebook share success")
                reportShareRoom()
            }

            override fun onCancel() {
                Logger2.d("facebook share onCancel")
            }

            override fun onError(error: FacebookException) {
                Logger2.d("facebook share error: ${error.message}")
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Facebook manager sees the result before the base class handles it.
        getCallbackManager().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object PartyLinkHelper {
        private const val TAG = "PartyActivity"

        /**
         * Formats the id as a decimal string into the party_room query.
         */
        fun buildRoomUrl(roomId: Long): String {
            return String.format("imy://party_room?roomId=%s", roomId.toString())
        }
    }
}
