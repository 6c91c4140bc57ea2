/*
 * Keeps a minimized party or chorus room alive as a floating gateway window and closes it on
 * failures, logout or user action. show() builds the view through createFloatView, hands it to
 * GatewayWindowManager and collects RxBus, logout and login subscriptions in mSubs; stop() hides
 * the window, writes duration logs and clears those subscriptions. The state shared by all methods
 * is running, startTime and currentWindow, the Listener set by setCurrentWindow that is notified
 * through onEvent() when the window closes. As a PartyEventListener, onEvent turns room events
 * into error toasts, star counts, remote mute changes or chorus stream updates.
 */
package com.lorrenia.ktvlib.controller

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.lorrenia.common.utils.Analytics
import com.lorrenia.common.view.MusicWaveBar
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.helper.StreamInfoUtils
import com.lorrenia.ktvlib.listener.Listener
import com.lorrenia.ktvlib.listener.PartyEventListener
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.parcel.IntParcel
import com.lorrenia.live.utils.LiveGiftCounter
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.online.smgateway.GlobalGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.command.GlobalCommand
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange
import com.lorrenia.quasato.online.window.GatewayWindowManager
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap
import java.util.concurrent.TimeUnit

object PartyFloatWindow : PartyEventListener {

    /**
     * Holds every subscription made by show(); stop() uses clear() rather than dispose(), so the
     * same container can take subscriptions again on the next show().
     */
    private val mSubs by lazy { CompositeDisposable() }
    /**
     * True only between a successful show() and the next stop(), so stop() hides the window and
     * writes logs once per showing.
     */
    private var running = false
    /**
     * Receives onEvent() when the window closes, and its concrete type decides whether party-only
     * or chorus-only handlers act.
     */
    private var currentWindow: Listener? = null
    /**
     * Monotonic start of the current showing; logWindowTime and reportMinimize subtract it from
     * elapsedRealtime to get a duration in milliseconds.
     */
    private var startTime = 0L

    fun setCurrentWindow(p: Listener?) {
        currentWindow = p
    }

    @SuppressLint("CheckResult")
    fun show() {
        // If the window cannot be shown, the method returns before running, the subscriptions or
        // startTime are set, so a later stop() neither hides nor logs.
        try {
            GatewayWindowManager.show(createFloatView(), true, true, null, null)
        } catch (e: Exception) {
            return
        }
        running = true

        // Any IntWrapper value other than 2 closes the window and leaves the room; for example 0
        // closes it, while 2 leaves it open.
        mSubs.add(RxBus.getInstance().toObservable(IntWrapper::class.java).subscribe {
            if (it.value != 2) {
                stop()
                dismissAndLog()
            }
        })

        mSubs.add(UserManager.logoutEvents().subscribe {
            stop()
            dismissAndLog()
        })

        // After a login the room state is reset and resumed one second later on the main thread.
        mSubs.add(UserManager.loginEvents().subscribe {
            RoomManager.resetRoom()

            AndroidSchedulers.mainThread().scheduleDirect({
                RoomManager.resume()
            }, 1000L, TimeUnit.MILLISECONDS)

            (currentWindow as? PartyMultiChatStreamController)?.currentRoom?.id?.let {
                // 退出房间再重新加入
                if (it != 0L) {
                    PartyMultiChatStreamController.leaveRoom(it)
                    AndroidSchedulers.mainThread().scheduleDirect({
                        PartyMultiChatStreamController.joinRoom()
                    }, 1000L, TimeUnit.MILLISECONDS)
                }
            }
        })

        startTime = SystemClock.elapsedRealtime()
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings("unchecked")
    private fun createFloatView(): View {
        // Inflated with the application context and no parent, because the view lives in a gateway
        // window rather than an activity.
        val view = LayoutInflater.from(App.INSTANCE).inflate(R.layout.layout_ktv_float_window, null)
        val icon = view.findViewById<CircleImageView>(R.id.party_float_window_icon)
        ImageLoader2.with(App.INSTANCE)
                .load(RoomManager.roomState.room?.coverImage)
                .placeholder(R.drawable.place_holder_ktv_room_small_cover)
                .error(R.drawable.place_holder_ktv_room_small_cover)
                .centerCrop()
                .into(icon)
        view.findViewById<MusicWaveBar>(R.id.music_wave_bar).start()
        view.findViewById<View>(R.id.party_float_window_close).setOnClickListener {
            stop()
            dismissAndLog()
        }
        val container = view.findViewById<View>(R.id.party_float_window_container)
        container.setOnClickListener {
            // Disabled on the first tap so repeated taps before the jump cannot open the room
            // twice.
            container.isClickable = false
            val data = RoomManager.roomState
            data.room?.apply {
                // Opens the minimized room with an empty log record, the room's extra log params
                // and an IntParcel holding 2; nothing happens when the room is null.
                ActivityJumpUtil.jumpToKtvRoom(App.INSTANCE, this, LogRecordBean.obtain("", ""), data.logExtras?.extraParams, IntParcel().apply {
                    this.value = 2
                })
            }
        }
        return view
    }

    /**
     * Notifies and forgets the current window without leaving the room, unlike dismissAndLog.
     */
    fun dismiss() {
        currentWindow?.onEvent()
        currentWindow = null
    }

    /**
     * Leaves the room only when a window is set; the reference is cleared in every case.
     */
    private fun dismissAndLog() {
        val window = currentWindow
        if (window != null) {
            RoomManager.leaveRoom()
            window.onEvent()
        }
        currentWindow = null
    }

    /**
     * Hiding and logging are guarded by running, while clearing is not, so a second call only
     * clears an already empty set.
     */
    fun stop() {
        if (running) {
            GatewayWindowManager.hide()
            logWindowTime()
            reportMinimize()
        }
        mSubs.clear()
        running = false
    }

    /**
     * Depends on currentWindow, not on running, so it stays true after stop() until a dismiss
     * clears the window.
     */
    fun isShowing(): Boolean = currentWindow != null

    override fun onEvent(type: Int, info: Any?) {
        // each failure event closes the window and shows its error code
        when (type) {
            // For example, type 700005 closes the window with a toast that shows code 300003.
            700005 -> {
                showError(300003)
            }
            700006, 700007 -> {
                showError(300004)
            }
            700012 -> {
                showError(300006)
            }
            700014 -> {
                // Here and for 730004 and 730005 the code comes straight from info, which must be
                // an Int or the cast throws.
                showError(info as Int)
            }
            700203 -> {// 送礼物
                onGift(info as IncrSyncRoomGift)
            }
            700204 -> {
                onGuardian(info as GuardianBean)
            }
            700212 -> {
                showError(301004)
            }
            700216 -> {
                showError(301005)
            }
            700501 -> {
                showError(301000)
            }
            720101 -> {
                // A payload of another type is ignored instead of throwing.
                onSeatChange(info as? IncrSyncRoomSeatChange ?: return)
            }
            730004 -> {
                showError(info as Int)
            }
            730005 -> {
                showError(info as Int)
            }
            900402 -> {
                // Notify types 0, 1 and 2 map to codes 301001, 301002 and 301003; any other value
                // is ignored.
                val level = (info as RoomMessageCommand).roomUserNotifyType
                when (level) {
                    0 -> showError(301001)
                    1 -> showError(301002)
                    2 -> showError(301003)
                }
            }
            900403 -> {
                dispatchRoomMessage(info as RoomMessageCommand)
            }
            900405 -> {
                // Payloads that are not a GlobalCommand are dropped.
                if (info is GlobalCommand) {
                    GlobalGatewayManager.handleGlobalCommand(info)
                }
            }
        }
    }

    override fun onEvent(type: Int, index: Int, info: Any?) {

    }

    /**
     * Every seat change is logged; then, for a nonzero opUid, type 1 unmutes that user and types 2
     * and 6 mute them, but only when the current window is a multi-chat controller.
     */
    private fun onSeatChange(event: IncrSyncRoomSeatChange) {
        Analytics.logEvent(
            "party",
            "modifySeat_fragment",
            "opUid=${event.opUid}",
            "opType=${event.type}",
            "kickEnable=${AppPreferences.multiRoomKickEnable}")

        if (event.opUid != 0L) {
            if (event.type == 1) {
                Analytics.logEvent(
                    "party",
                    "modifySeat_floatWindow",
                    "mute=false")
                (currentWindow as? PartyMultiChatStreamController)?.setRemoteUserMuted(event.opUid, false)
            } else if (event.type == 2 || event.type == 6) {
                Analytics.logEvent(
                    "party",
                    "modifySeat_floatWindow",
                    "mute=true")
                (currentWindow as? PartyMultiChatStreamController)?.setRemoteUserMuted(event.opUid, true)
            }
        }
    }

    /**
     * Posted to the main thread so the toast, the hiding and the leave happen there; the text has
     * the form "<tip>(<code label> : 300003)".
     */
    fun showError(code: Int) {
        AndroidSchedulers.mainThread().scheduleDirect {
            showToast("${ResourceUtils.getString(R.string.float_window_party_error_tip)}(${ResourceUtils.getString(R.string.common_error_code_tips)} : $code)")
            stop()
            dismissAndLog()
        }
    }

    /**
     * Besides answering, a window of another kind is notified through onEvent() but stays set.
     */
    fun isPartyShowing(): Boolean {
        if (currentWindow is PartyMultiChatStreamController) {
            return true
        }
        currentWindow?.onEvent()
        return false
    }

    /**
     * Mirrors isPartyShowing for the chorus window, with the same side effect on a non-chorus
     * window.
     */
    fun isChorusShowing(): Boolean {
        if (currentWindow is ChorusWindow) {
            return true
        }
        currentWindow?.onEvent()
        return false
    }

    /** Whether the minimized room's stream plays on in the window. */
    fun hasStreamController(): Boolean = currentWindow is StreamController

    fun getStreamController(): StreamController? = currentWindow as? StreamController

    fun getChorusWindow(): ChorusWindow? {
        return currentWindow as? ChorusWindow
    }

    /**
     * Runs on the main thread; notify type 2 updates the singer stream, 3 refreshes the chorus
     * window, and any other type is ignored.
     */
    fun dispatchRoomMessage(roomMessageCommand: RoomMessageCommand) {
        AndroidSchedulers.mainThread().scheduleDirect {
            when (roomMessageCommand.notifyType) {
                2 -> {
                    updateSinger(roomMessageCommand)
                }
                3 -> {
                    (currentWindow as? ChorusWindow)?.refresh()
                }
            }
        }
    }

    private fun updateSinger(roomMessageCommand: RoomMessageCommand) {
        val streamInfo = StreamInfoUtils.KaxInfo.parse(roomMessageCommand.singer.queueExtra.stream_info)
        // A chorus singer is played from pushPlay and a solo singer from audioPlay; an empty URL
        // leaves the stream as it was.
        val play = if (roomMessageCommand.singer.isChorus()) streamInfo.pushPlay else streamInfo.audioPlay
        if (!TextUtils.isEmpty(play)) {
            (currentWindow as? ChorusWindow)?.updateStream(false, true, play)
        }
    }

    private fun onGift(gift: IncrSyncRoomGift?) {
        if (gift == null || gift.playGift == null) {
            return
        }
        // Stars are count times gold, for example 3 gifts at 10 gold give 30; a batch sent to 4
        // uids adds 4 × 30 = 120.
        val stars = gift.playGift.count * gift.playGift.gift.gold
        RoomManager.roomState.addStars((if (gift.batchType == 1 && !TextUtils.isEmpty(gift.batchToUids)) {
            LiveGiftCounter.countUids(gift.batchToUids) * stars
        } else stars).toLong())
    }

    private fun onGuardian(bean: GuardianBean?) {
        //暂时不处理
    }

    private fun logWindowTime() {
        val time = SystemClock.elapsedRealtime() - startTime
        val map: MutableMap<String, Any> = HashMap()
        map["time"] = time
        EventLogger.getInstance().logEvent("", "total_window_time", "", map)
    }

    private fun reportMinimize() {
        val data = RoomManager.roomState
        // The added keys go into a copy, leaving the map returned by getBaseLogRecordParams
        // unchanged.
        val baseLogRecordParams = HashMap(data.getBaseLogRecordParams())
        val pageLogExtras = data.logExtras
        baseLogRecordParams["duration"] = SystemClock.elapsedRealtime() - startTime
        baseLogRecordParams["result"] = "initiative"
        if (data.logExtras?.extraParams != null) {
            // Extra params fill the same map, and the event uses the log record's source or an
            // empty string.
            data.logExtras?.extraParams!!.fillMap(baseLogRecordParams)
        }
        EventLogger.getInstance().logEvent("party_room", "minimize", pageLogExtras?.logRecord?.source ?: "", baseLogRecordParams)
    }
}
