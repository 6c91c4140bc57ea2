/*
 * Bridges a room gateway connection to the live room UI. Gateway callbacks inherited from
 * RoomServer (gifts, props, chat, user lists, system and KTV notices, common JSON messages and
 * connection events) are turned into Android Message objects with integer what codes and handed to
 * messageHandler through sendHandlerMessage. Some of them also go to messageListener as room
 * events, or update counters held by LiveManager. Connection progress is published as three flags
 * through notifyStateChanged, and startServer must run first because it creates the
 * RoomMessageSender that joining, leaving and sending rely on. After the base class reports the
 * room ready, joinRoom obtains a token, starts heartbeat and sync, and retries some failures;
 * switchRoom, leaveRoom and closeRoom cancel that pending work through the shared disposables
 * before moving on.
 */
package com.lorrenia.livelib.room.server

import android.os.Build
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.lorrenia.common.utils.Analytics
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveAnchorTaskBean
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.bean.LiveExitBean
import com.lorrenia.livelib.bean.LiveFinishInfoModel
import com.lorrenia.livelib.bean.LiveLyricNotifyBean
import com.lorrenia.livelib.bean.LivePkAnchorSticker
import com.lorrenia.livelib.bean.LivePkSegmentData
import com.lorrenia.livelib.bean.LiveRoomDebugBean
import com.lorrenia.livelib.bean.LiveRoomIncrExpBean
import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.event.LiveSceneInfoEvent
import com.lorrenia.livelib.listener.LiveSignalListener
import com.lorrenia.livelib.room.LiveWatchHelper
import com.lorrenia.livelib.room.delegate.RoomDelegate
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.sdk.LiveCallModel
import com.lorrenia.livelib.utils.syncServerTime
import com.lorrenia.log.AppLogger
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean
import com.lorrenia.quasato.online.smgateway.GatewayFlags
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonMessage
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes
import com.lorrenia.quasato.online.smgateway.bean.response.LeaveRoomRes
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse
import com.lorrenia.quasato.online.smgateway.server.RoomServer
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest
import com.lorrenia.quasato.online.smgateway.request.GatewayCallback
import com.lorrenia.quasato.online.smgateway.request.GatewayException
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.UserModel.AnchorLevelModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Constructed with the room id passed to RoomServer. The listener becomes the initial
 * messageHandler, which stopServer clears, so sendHandlerMessage drops any signal raised after a
 * stop.
 */
class LiveRoomServer(roomId: Long, listener: LiveSignalListener?) : RoomServer(roomId) {

    private val tag = "LiveRoomServer"
    /**
     * Receives every Message built by sendHandlerMessage. While it is null, no Message is built at
     * all.
     */
    var messageHandler: LiveSignalListener? = listener
    /**
     * Gets room events such as 1002, 1005 and 1006 by direct call. Every call in this class sits
     * inside try/catch, so a listener that throws only produces a logged error.
     */
    var messageListener: RoomDelegate.MessageListener? = null
    var stateListener: ConnectionStateListener? = null
    /**
     * Read only by handleDebugMessage. While it is null, KTV tinyType 11 messages are ignored
     * without being parsed.
     */
    var debugListener: RoomDelegate.DebugListener? = null
    /**
     * Created in startServer and cleared in stopServer. createSyncListener dereferences it with
     * !!, so the base class must only ask for it between those two calls.
     */
    var gatewayClient: RoomMessageSender? = null
        private set
    /**
     * Chooses between signal 6001 (first successful join) and 6002 (later joins) and is reported
     * as first_join. It is set false after a join succeeds, and back to true by resetCounters and
     * resetGateway.
     */
    private var firstJoin = true
    /**
     * Created lazily by addDisposable and released by clearDisposables. It holds join
     * subscriptions and scheduled join retries.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Client type given to startServer and exposed by getRoomType2; it stays -1 until then. It is
     * separate from getRoomType, which returns 1.
     */
    private var roomType = -1

    /**
     * Counts delayed join retries for codes -1, -2 and -3, capped at two. It is reset on a
     * successful join, on disconnect and in resetGateway.
     */
    private var joinRetryCount = 0

    /**
     * Incremented on each disconnect and zeroed on login success. Here it is only written to logs.
     */
    private var retryConnectCount = 0

    /**
     * True after a join succeeds and false after a disconnect. leaveRoom and closeRoom only send a
     * gateway leave request while it is true, and switchRoom passes it as both the connect and
     * login flags.
     */
    private var loggedIn: Boolean = false

    /**
     * Holds elapsedRealtime at the last login success. Join reports subtract it to give cost_time
     * in milliseconds.
     */
    private var loginTime = 0L

    companion object {
        /**
         * 60,000 ms. Each unstable-network hint that is shown widens the quiet window by this
         * amount, and status 3 resets the window to it.
         */
        private const val MIN_UNSTABLE_INTERVAL = 60 * 1000   //1分钟
    }

    /**
     *  不稳定时间窗
     */
    private var unstableWindowMillis = 0L

    /**
     * 上次不稳定时间
     */
    private var lastUnstableTimeMillis = 0L

    override fun getClientVersion(): Int {
        return 0
    }

    /**
     * Hands the base class the sender made in startServer as its sync request object. Calling it
     * before startServer or after stopServer throws a NullPointerException because of the !!.
     */
    override fun createSyncListener(): BaseRoomRequest {
        return this.gatewayClient!!
    }

    /**
     * Receives the flags in the order connect, login, joined. notifyStateChanged sends
     * (true,false,false) on reset, (true,true,false) after login and (true,true,true) after
     * joining.
     */
    interface ConnectionStateListener {
        fun onStateChanged(isConnect: Boolean, isLogin: Boolean, isJoinRoom: Boolean)
    }

    /**
     * The sender is created before delegating to the base class, so from this point
     * createSyncListener and joinRoom have a non-null client.
     */
    override fun startServer(host: String, port: Int, clientType: Int) {
        gatewayClient = RoomMessageSender()
        roomType = clientType
        super.startServer(host, port, clientType)
    }

    /**
     * Handler, sender and message listener are cleared after the base class stops. Later callbacks
     * then produce no signals, and gatewayClient?. calls do nothing; stateListener and
     * debugListener stay set.
     */
    override fun stopServer() {
        super.stopServer()
        messageHandler = null
        gatewayClient = null
        messageListener = null
    }

    /**
     * Detaches only the room-event listener. Message signals through messageHandler keep flowing.
     */
    fun clearMessageListener() {
        messageListener = null;
    }

    override fun getRoomType(): Int {
        return 1
    }

    /**
     * Props sent by the current user are skipped; a missing or non-numeric user id counts as 0.
     * Signal 2004 carries playGift only when the prop has a lucky box with a nonzero boxId, while
     * room event 1005 is raised for every prop from others.
     */
    override fun onProp(propMsg: IncrSyncRoomProp) {
        super.onProp(propMsg)
        if (propMsg.fromUid != (UserManager.getUserId()?.toLongOrNull() ?: 0L)) {
            if (propMsg.luckyBoxInfo != null && propMsg.luckyBoxInfo!!.boxId != 0){
                sendHandlerMessage(2004, null, null, propMsg.playGift!!)
            }
            try {
                messageListener?.onRoomEvent(1005, propMsg.playGift, UserManager.getUserId())
            } catch (e: Exception) {
                Logger2.error(tag, "MSG_ROOM_CHAT_GIFT_HINT type add queue error!")
            }
        }
    }

    /**
     * Forwards the changed user list unchanged as signal 86.
     */
    override fun onExtrasChanged(userList: List<UserInfo>) {
        sendHandlerMessage(86, null, null, userList)
    }

    /**
     * Gifts from others produce signal 2004, add to the LiveManager starlight and gold totals,
     * then send 13, 80 with the sender and room event 1005. The pay or free star count and the
     * gift count on the live model are updated for every gift, including the user's own.
     */
    override fun onGift(giftMsg: IncrSyncRoomGift) {
        super.onGift(giftMsg)
        if (AppConfig.isDebugMode()) {
            Logger2.info(tag, "fromUser=${JsonUtils.toJson(giftMsg.fromUser)}; toUser=${JsonUtils.toJson(giftMsg.toUser)}")
        }
        //忽略自己送出的礼物消息
        if (giftMsg.fromUser.uid != (UserManager.getUserId()?.toLongOrNull() ?: 0L)) {
            sendHandlerMessage(2004, null, null, giftMsg.playGift)

            // Totals scale by count: a gift worth 10 starlight and 2 gold sent with count 3 adds
            // 30 starlight and 6 gold.
            giftMsg.playGift?.gift?.let {
                LiveManager.addStarlight((it.starlight * giftMsg.playGift.count).toLong())
                LiveManager.addGold((it.gold * giftMsg.playGift.count).toLong())
            }
            sendHandlerMessage(13)
            sendHandlerMessage(80, null, null, giftMsg.fromUser)

            try {
                messageListener?.onRoomEvent(1005, giftMsg.playGift, UserManager.getUserId())
            } catch (e: Exception) {
                Logger2.error(tag, "MSG_ROOM_CHAT_GIFT_HINT type add queue error!")
            }
        }

        // Stars go to the paid or free bucket according to isFreeGift. updateGiftCount is called
        // once per gift message, whatever its count.
        if (giftMsg.playGift != null && giftMsg.playGift.gift != null) {
            if (!giftMsg.playGift.gift.isFreeGift) {
                LiveManager.getLiveModel()?.updatePayStarCount((giftMsg.playGift.count * giftMsg.playGift.gift.starlight).toLong())
            } else {
                LiveManager.getLiveModel()?.updateFreeStarCount((giftMsg.playGift.count * giftMsg.playGift.gift.starlight).toLong())
            }
            LiveManager.getLiveModel()?.updateGiftCount()

        }
    }

    /**
     * Signal 2 and room event 2 share one try block, so an exception while sending the signal also
     * skips the listener call.
     */
    override fun onUsersAdded(userList: List<UserInfo>) {
        try {
            sendHandlerMessage(2, null, null, userList)

            messageListener?.onRoomEvent(2, userList, LiveManager.getLiveId(), LiveManager.getBroadcasterId(), true)
        } catch (e: Exception) {
            Logger2.error(tag, "MSG_ROOM_USER_ENTER type add queue error!")
        }
    }

    override fun onUsersRemoved(userList: List<UserInfo>) {
        sendHandlerMessage(19, null, null, userList)
    }

    /**
     * The adjusted count goes out as arg1 of signal 10 and is stored in LiveManager, so the UI and
     * the model hold the same value.
     */
    override fun onUserListChanged(userList: List<UserInfo>, audienceCount: Int) {
        var audienceCount = audienceCount
        // While the sync state is 0, one is taken off a positive count. For example 5 becomes 4, and 0
        // stays 0, so the count never goes negative.
        if (getSyncState() == 0 && audienceCount > 0) {
            audienceCount--
        }
        sendHandlerMessage(10, audienceCount, 0, userList)
        LiveManager.setAudienceCount(audienceCount.toLong())
    }

    /**
     * Only type 1 is handled here, and only when its uid matches the current user. Signal 16 is
     * sent and the room closed with closeRoom(false), which skips the gateway leave request and
     * goes straight to onKicked.
     */
    override fun onSystemCommand(systemCommand: SystemCommand) {
        super.onSystemCommand(systemCommand)
        val type = systemCommand.type
        if (type == 1) {
            //重复登录通知
            val uid = systemCommand.uid
            if (UserManager.getUserId()?.toLong() == uid) {
                Analytics.logEvent("gateway", "gateway_OnSystemCommand", "error=$type")
                Logger2.info(tag, "onSystemCommand DUPLICATE_LOGIN")
                //关闭整个直播房间
                sendHandlerMessage(16)
                closeRoom(false)
            }
        }
    }

    override fun onRoomPowerInfo(roomMessageCommand: RoomMessageCommand) {
        Logger2.info(tag, "onRoomPowerInfoCommand roomMessageCommand$roomMessageCommand")
    }

    /**
     * Room event 1002 gets the user id as a Long, 0 when there is none. Afterwards the live
     * model's comment count is bumped, and a sender without profile_image has its profile fetched
     * through SmGatewayManager.
     */
    override fun onRoomChat(roomMessageCommand: RoomMessageCommand) {
        super.onRoomChat(roomMessageCommand)
        try {
            messageListener?.onRoomEvent(1002, roomMessageCommand, UserManager.getUserId()?.toLong() ?: 0)
        } catch (e: Exception) {
            Logger2.error(tag, "MSG_ROOM_CHAT_RECEIVE type add queue error!")
        }

        LiveManager.getLiveModel()?.updateCommentCount()

        if (roomMessageCommand.userInfo != null && TextUtils.isEmpty(roomMessageCommand.userInfo.profile_image)) {
            SmGatewayManager.getInstance().fetchUserProfile(roomMessageCommand.userInfo)
        }
    }

    /**
     * Only notify type 0 produces a signal (11). Other types are left to the base class.
     */
    override fun onRoomUserNotify(roomMessageCommand: RoomMessageCommand) {
        super.onRoomUserNotify(roomMessageCommand)
        val type = roomMessageCommand.roomUserNotifyType
        if (type == 0) {
            sendHandlerMessage(11)
        }
    }

    /**
     * Dispatches on tinyType, where tinyContent carries a JSON or numeric payload depending on the
     * branch. tinyType values without a branch are ignored.
     */
    override fun onKtvNotify(roomMessageCommand: RoomMessageCommand) {
        super.onKtvNotify(roomMessageCommand)
        when (roomMessageCommand.tinyType) {
            1 //直播结束
            -> {
                // Ignored when it comes from the current user, or from anyone other than the
                // broadcaster. A parsable LiveExitBean becomes signal 4002 if banned, otherwise
                // 6004 with finish info taken from sysExtra. Empty or unparsable content falls
                // through to a 6004 that carries only the finish info.
                val fromUid = roomMessageCommand.fromUid
                val selfUid = UserManager.getUserId()
                if (fromUid == selfUid?.toLong()) {
                    return
                }
                if (roomMessageCommand.fromUid != getBroadcasterId()) {
                    return
                }
                if (!TextUtils.isEmpty(roomMessageCommand.tinyContent)) {
                    try {
                        val info = JsonUtils.fromJson(roomMessageCommand.tinyContent, LiveExitBean::class.java)
                        if (info != null) {
                            Analytics.logEvent("gateway", "gateway_live_end", "error=${info.code}", "banned=${info.banned}")
                            if (info.banned) {
                                sendHandlerMessage(4002, null, null, info)
                            } else {
                                info.finishInfo = JsonUtils.fromJson(roomMessageCommand.sysExtra, LiveFinishInfoModel::class.java)
                                sendHandlerMessage(6004, null, null, info)
                            }
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                Analytics.logEvent("gateway", "gateway_live_end")
                val finishInfo = LiveExitBean(finishInfo = JsonUtils.fromJson(roomMessageCommand.sysExtra, LiveFinishInfoModel::class.java))
                sendHandlerMessage(6004, null, null, finishInfo)
            }
            2 //网络状态
            -> handleNetworkStatus(roomMessageCommand)
            3 //房间里关注
            -> try {
                messageListener?.onRoomEvent(1004, roomMessageCommand, UserManager.getUserId())
            } catch (e: Exception) {
                Logger2.error(tag, "MSG_ROOM_CHAT_FOLLOW type add queue error!")
            }

            4 //房间里分享
            -> try {
                messageListener?.onRoomEvent(1003, roomMessageCommand)
                sendHandlerMessage(1003, null, null, roomMessageCommand)
            } catch (e: Exception) {
                Logger2.error(tag, "MSG_ROOM_CHAT_SHARE type add queue error!")
            }

            // Call control messages: tinyContent is a LiveCallModel JSON and its subtype picks the
            // signal. Messages from the current user are dropped. Most subtypes act only when
            // toUid is the current user, while 8 and 10 act for every viewer and attach the
            // caller's UserInfo.
            6 -> {
                val userId = UserManager.getUserId()
                Logger2.warn(tag, "all PILiveCallModel=$roomMessageCommand")
                Logger2.warn(tag, "userId=$userId; PILiveCallModel=${roomMessageCommand.tinyContent}")
                if (TextUtils.equals(userId, roomMessageCommand.fromUid.toString())) {
                    return
                }
                val model = JsonUtils.fromJson(roomMessageCommand.tinyContent, LiveCallModel::class.java)
                if (model != null) {
                    when (model.subtype) {
                        // The invite must come from the broadcaster to this user on API level 18
                        // or above. A 3T stream on a device that ScreenUtils2 flags as limited is
                        // ignored.
                        1 -> {
                            if (TextUtils.equals(userId, model.toUid) && TextUtils.equals(model.fromUid, LiveManager.getBroadcasterId())) {
                                if (Build.VERSION.SDK_INT >= 18) {
                                    val liveModel = LiveManager.getLiveModel()
                                    if (TextUtils.equals(liveModel?.stream_type, "3T") && ScreenUtils2.isLimitedDevice()) {
                                        return
                                    }
                                    sendHandlerMessage(25, null, null, model)
                                }
                            }
                        }
                        2, 3 -> {
                            // Signal 26 is sent only when the message is addressed to this user,
                            // no PK is active and isPhone is false, meaning
                            // ScreenUtils2.isTablet() returned true.
                            val isPhone = !ScreenUtils2.isTablet()
                            if (TextUtils.equals(userId, model.toUid) && !LivePkManager.instance.isPkActive() && !isPhone) {
                                sendHandlerMessage(26, null, null, model)
                            }
                        }
                        4 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                sendHandlerMessage(27, null, null, model.callerUid)
                            }
                        }
                        16 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                sendHandlerMessage(59, null, null, model.fromUid)
                            }
                        }
                        8 -> {
                            if (TextUtils.isEmpty(model.callerUid)) {
                                return
                            }
                            // callerUid has already been checked non-empty here and is parsed as a
                            // Long to look up the cached user.
                            model.userInfo = SmGatewayManager.getInstance().getUserInfo(model.callerUid.toLong())

                            sendHandlerMessage(33, null, null, model)
                        }
                        9 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                // disconnectType is passed as arg1 (0 if null), and the target uid
                                // is passed as obj.
                                sendHandlerMessage(47, model.disconnectType, null, model.toUid)
                            }
                        }
                        10 -> {
                            if (TextUtils.isEmpty(model.callerUid)) {
                                return
                            }
                            model.userInfo = SmGatewayManager.getInstance().getUserInfo(model.callerUid.toLong())

                            sendHandlerMessage(41, null, null, model)
                        }
                        11 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                sendHandlerMessage(29, null, null, model.toUid)
                            }
                        }
                        12 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                sendHandlerMessage(45, null, null, model)
                            }
                        }
                        13 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                sendHandlerMessage(46, null, null, model.fromUid)
                            }
                        }
                        14 -> {
                            if (TextUtils.equals(userId, model.toUid)) {
                                sendHandlerMessage(49, null, null, model)
                            }
                        }
                    }
                }
            }
            7 -> {
                Logger2.debug(tag, "LIVE_CALL_HEARTBEAT uid : ${roomMessageCommand.fromUid}")
                // Forwards the heartbeat sender's uid as signal 32, with no filtering on who sent
                // it.
                sendHandlerMessage(32, null, null, roomMessageCommand.fromUid)
            }
            // Drops the user's own messages and empty content, then forwards the raw command as
            // signal 2008.
            8 -> {
                val fromUid = roomMessageCommand.fromUid
                val selfUid = UserManager.getUserId()
                if (fromUid == selfUid?.toLong()) {
                    return
                }
                if (TextUtils.isEmpty(roomMessageCommand.tinyContent)) {
                    return
                }
                sendHandlerMessage(2008, null, null, roomMessageCommand)
            }
            // tinyContent is a CommonMessage. Type 1 passes only while sing mode is enabled in
            // LiveConfigHolder, and types 2 and 3 always pass. The payload is the original
            // command, not the parsed message.
            9 -> {
                if (!TextUtils.isEmpty(roomMessageCommand.tinyContent)) {
                    val commonMessage = JsonUtils.fromJson(roomMessageCommand.tinyContent, CommonMessage::class.java)
                    if (commonMessage != null) {
                        when (commonMessage.type) {
                            1 -> {
                                if (LiveConfigHolder.isSingModeEnabled())
                                    sendHandlerMessage(64, null, null, roomMessageCommand)
                            }
                            2 -> {
                                sendHandlerMessage(65, null, null, roomMessageCommand)
                            }
                            3 -> {
                                sendHandlerMessage(66, null, null, roomMessageCommand)
                            }
                        }
                    }
                }
            }
            10 -> {
                if (!TextUtils.isEmpty(roomMessageCommand.tinyContent)) {
                    // The parse result goes out as signal 74, null included. onCommon's
                    // live_room_pk_notify sends the same signal, but only for a non-null bean.
                    sendHandlerMessage(74, null, null, JsonUtils.fromJson(roomMessageCommand.tinyContent, PkNotifyBean::class.java))
                }
            }
            11 -> {
                handleDebugMessage(roomMessageCommand)
            }
        }
    }

    override fun onBroadcastAnnouncement(command: BroadcastAnnouncementCommand?) {
        super.onBroadcastAnnouncement(command)
        sendHandlerMessage(102, null, null, command)
    }

    /**
     * The new starlight total is stored in LiveManager before signal 15, so a handler that reads
     * LiveManager during the signal sees the new value.
     */
    override fun onVersionChanged(starlight: Long) {
        super.onVersionChanged(starlight)
        LiveManager.setStarlight(starlight)
        sendHandlerMessage(15)
    }

    /**
     * The user's own barrage is dropped. With no user id, the comparison is never equal and every
     * barrage is forwarded as 2005.
     */
    override fun onBarrage(barrage: IncrSyncRoomBarrage) {
        super.onBarrage(barrage)
        val fromUid = barrage.fromUid
        val selfUid = UserManager.getUserId()
        if (fromUid != selfUid?.toLong()) {
            sendHandlerMessage(2005, null, null, barrage)
        }
    }

    /**
     * Routes gateway common messages by their type string; types without a branch are ignored.
     * Except for big_gift, which forwards the raw string as 2006, content is parsed into the bean
     * type that each signal expects.
     */
    override fun onCommon(content: String, type: String) {
        super.onCommon(content, type)
        AppLogger.debug("SMGateway", "onCommonMsgReceive: [type]:$type [content]:$content")
        when (type) {
            "send_html_msg" -> {
                sendHandlerMessage(81, null, null, JsonUtils.fromJson(content, RoomSystemDanmuBean::class.java))
            }
            "system_notice_msg" -> {
                sendHandlerMessage(81, null, null, JsonUtils.fromJson(content, RoomSystemDanmuBean::class.java))
            }
            "live_room_level_upgrade" -> {
                sendHandlerMessage(70, null, null, JsonUtils.fromJson(content, AnchorLevelModel::class.java))
            }
            "live_room_level_exp" -> {
                sendHandlerMessage(69, null, null, JsonUtils.fromJson(content, LiveRoomIncrExpBean::class.java))
            }
            "big_gift" -> {
                sendHandlerMessage(2006, null, null, content)
            }
            "guardian_become", "guardian_revoked" -> {
                val guardianBean = JsonUtils.fromJson(content, GuardianBean::class.java)
                LiveManager.setGuardian(guardianBean)
                if (guardianBean?.angels != null && guardianBean.angels!!.isNotEmpty() && !TextUtils.equals(UserManager.getUserId(), guardianBean.angels!![0].userID)) {
                    if (LiveManager.isGoldMode()) {
                        LiveManager.addGold(guardianBean.gold.toLong())
                    } else {
                        LiveManager.addStarlight(guardianBean.starLight.toLong())
                    }
                }
                sendHandlerMessage(21, null, null, guardianBean)
            }
            "live_room_pk_notify" -> {
                val bean = JsonUtils.fromJson(content, PkNotifyBean::class.java)
                if (bean != null)
                    sendHandlerMessage(74, null, null, bean)
            }
            "red_envelope_msg" -> {
                sendHandlerMessage(88, null, null, JsonUtils.fromJson(content, RedEnvelopeMsgBean::class.java))
            }
            "random_pk_segment_change" -> {
                sendHandlerMessage(107, null, null, JsonUtils.fromJson(content, LivePkSegmentData::class.java))
            }
            "live_stream_type_change" -> {
                val changeLiveModel = JsonUtils.fromJson(content, LiveModel::class.java)
                Logger2.debug(tag, "live_stream_type_change changeLiveModel: $changeLiveModel")
                if (LiveManager.isInLiveRoom()) {
                    val currentLiveModel = LiveManager.getLiveModel()
                    if (changeLiveModel == null || currentLiveModel == null) {
                        return;
                    }
                    LiveWatchHelper.updateLiveModel(changeLiveModel)
                    Log.d(tag, "LIVE_STREAM_TYPE_CHANGE, cur stream_type:${currentLiveModel.stream_type},cur creatorPeerInfo:${currentLiveModel.creatorPeerInfo}")
                    Log.d(tag, "LIVE_STREAM_TYPE_CHANGE, new stream_type:${changeLiveModel.stream_type},new creatorPeerInfo:${changeLiveModel.creatorPeerInfo}")
                    // shouldNotify is computed before creatorPeerInfo is overwritten below. If it
                    // were computed after the copy, it would always be false and the reload event
                    // would never be posted.
                    val shouldNotify = !TextUtils.equals(currentLiveModel.creatorPeerInfo,changeLiveModel.creatorPeerInfo)
                    Log.d(tag, "LIVE_STREAM_TYPE_CHANGE, shouldNotify:${shouldNotify}")
                    currentLiveModel.call_limit = changeLiveModel.call_limit
                    currentLiveModel.stream_info = changeLiveModel.stream_info
                    currentLiveModel.creatorPeerInfo = changeLiveModel.creatorPeerInfo
                    currentLiveModel.stream_type = changeLiveModel.stream_type
                    Analytics.logEvent("viewer", "broadcaster_streamtype_change", "reload=${shouldNotify}")
                    if (shouldNotify){
                        RxBus.getInstance().post(LiveSceneInfoEvent("stream_change_gateway"))
                    }
                } else {
                    sendHandlerMessage(75)
                }
            }
            "pk_punishment_sticker_change" -> {
                // The content is a JSON array and is parsed as a list of stickers, not as a single
                // bean.
                sendHandlerMessage(108, null, null, JsonUtils.fromJsonList<LivePkAnchorSticker>(content, LivePkAnchorSticker::class.java))
            }
            "lyric" -> {
                sendHandlerMessage(6005, null, null, JsonUtils.fromJson(content, LiveLyricNotifyBean::class.java))
            }
            "live_room_live_task" -> {
                sendHandlerMessage(100, null, null, JsonUtils.fromJson(content, LiveAnchorTaskBean::class.java))
            }
        }
    }

    /**
     * Passes only tinyContent, which is null when the command itself is null.
     */
    override fun onWarningNotify(command: RoomMessageCommand?) {
        super.onWarningNotify(command)
        sendHandlerMessage(95, null, null, command?.tinyContent)
    }

    /**
     * The first join starts here with no origin room; switchRoom passes the previous room id
     * instead.
     */
    override fun onRoomReady() {
        joinRoom(null)
    }

    /**
     * Publishes connected but not logged in while the base class logs in again.
     */
    override fun onReset() {
        super.onReset()
        notifyStateChanged(true, false, false)
        Analytics.logEvent("gateway", "gateway_OnLogin_Start")
    }

    /**
     * Zeroes the reconnect count and stamps loginTime, which join reports use for cost_time. State
     * becomes connected and logged in, but not joined until joinRoom succeeds.
     */
    override fun onLoginSucceed() {
        super.onLoginSucceed()
        retryConnectCount = 0
        loginTime = SystemClock.elapsedRealtime()
        notifyStateChanged(true, true, false)
        Analytics.logEvent("gateway", "gateway_OnLogin_Succeed")
    }

    /**
     * Only logs and reports the error; state flags and counters are left unchanged.
     */
    override fun onError(errCode: Int, errMsg: String?) {
        super.onError(errCode, errMsg)
        Logger2.debug(tag, "onLoginFailed() called with: status = [$errCode], msg = [$errMsg], retryConnectCnt = $retryConnectCount")
        AppLogger.debug(tag, " onLoginFailed() called with: status = [$errCode], msg = [$errMsg], retryConnectCnt = $retryConnectCount")
        reportGatewayEvent("104002001", errCode.toString(), errMsg)
        Analytics.logEvent("gateway", "gateway_OnLogin_Failed", "error=$errCode", "desc=$errMsg")
    }

    /**
     * Clears loggedIn so that leave calls skip the gateway request, publishes an all-false state,
     * counts the reconnect and zeroes join retries so the next join gets two fresh retries. Codes
     * 1 to 3 each get their own report flag, and signal 6003 carries errCode in arg1.
     */
    override fun onDisconnect(errCode: Int, errMsg: String?) {
        super.onDisconnect(errCode, errMsg)
        loggedIn = false
        Logger2.debug(tag, " onLogout() called with: status = [$errCode], msg = [$errMsg], retryConnectCnt = $retryConnectCount")
        AppLogger.debug(tag, " onLogout() called with: status = [$errCode], msg = [$errMsg], retryConnectCnt = $retryConnectCount")
        notifyStateChanged(false, false, false)
        retryConnectCount++
        joinRetryCount = 0

        val logErrorCode = errCode.toString()
        when (errCode) {
            1 -> reportGatewayEvent("104002007", logErrorCode, errMsg)
            2 -> reportGatewayEvent("104002008", logErrorCode, errMsg)
            3 -> reportGatewayEvent("104002016", logErrorCode, errMsg)
        }
        Analytics.logEvent("gateway", "gateway_OnLogout", "error=$errCode", "desc=$errMsg")
        sendHandlerMessage(6003, errCode)
    }

    /**
     * originRoomId is null for a first join and holds the previous room on a switch. It is passed
     * to joinLiveRoom and into every analytics event, retries included.
     */
    private fun joinRoom(originRoomId: Long?) {
        Analytics.logEvent("gateway", "gateway_JoinRoom_Begin", "roomId=${roomId}", "originRoomId=$originRoomId")
        val handler = object : GatewayCallback<JoinRoomRes>() {
            // The token is stored and used for the heartbeat, and the room state is copied into
            // LiveManager. Sync then starts for the returned room mode. Signal 23 carries roomMode
            // in arg1 with the returned user info, and 6001 or 6002 tells a first join from a
            // rejoin.
            override fun onResponse(result: JoinRoomRes) {
                super.onResponse(result)
                loggedIn = true
                val params = HashMap<String, Any>()
                params["first_join"] = firstJoin
                // Milliseconds from the last login success to this response; a login at 10,000 ms
                // and a response at 10,450 ms give 450.
                params["cost_time"] = SystemClock.elapsedRealtime() - loginTime
                reportReceiveEvent("join_room", params)
                val token = result.token
                LiveManager.setRoomToken(token)
                startHeartbeat(token)
                notifyStateChanged(true, true, true)
                LiveManager.setRoomMode(result.roomMode)
                LiveManager.setStarlight(result.starlight)
                LiveManager.setGold(result.gold)
                // The integer showFlag is mapped to a Boolean: only 1 counts as true.
                LiveManager.setShowFlag(result.showFlag == 1)
                LiveManager.setHttpGateway(result.httpGateway)
                sendHandlerMessage(15)
                if (1 == result.roomMode && LiveConfigHolder.isSingModeEnabled()) {
                    sendHandlerMessage(22)
                }
                startSync(result.roomMode)
                sendHandlerMessage(23, result.roomMode, null, result.userInfo)
                sendHandlerMessage(2007)
                syncServerTime()
                // This check must run before firstJoin is set false below; otherwise every join
                // would be reported as a rejoin.
                if (!firstJoin) {
                    sendHandlerMessage(6002)
                } else {
                    sendHandlerMessage(6001)
                }
                firstJoin = false
                joinRetryCount = 0
                Analytics.logEvent("gateway", "gateway_JoinRoom_Success",
                        "roomId=${roomId}", "originRoomId=${originRoomId}")
            }

            // Codes 102001, 102008 and 102002 send 3010 and then an error or exit signal. Codes
            // -3, -2 and -1 retry after two seconds. Any other code sends 3010 and a localized
            // error tip, then returns before the state update. Every other case ends by publishing
            // connected and logged in, but not joined.
            override fun onGatewayError(e: GatewayException) {
                super.onGatewayError(e)
                val errCode = e.errCode
                val errMsg = e.errMsg
                Analytics.logEvent("gateway", "gateway_JoinRoom_Fail",
                        "error=$errCode", "desc=$errMsg", "roomId=${roomId}","originRoomId=${originRoomId}")
                val params = HashMap<String, Any>()
                params["reason"] = String.format("retcode[%d], msg[%s]", errCode, errMsg)
                params["first_join"] = firstJoin
                params["cost_time"] = SystemClock.elapsedRealtime() - loginTime
                reportReceiveEvent("join_room", params)
                when (errCode) {
                    102001 -> {
                        sendHandlerMessage(3010)
                        sendHandlerMessage(12)
                    }
                    102008 -> {
                        reportGatewayEvent("104002006", errCode.toString(), errMsg)
                        sendHandlerMessage(3010)
                        sendHandlerMessage(4001, null, null, LiveExitBean(code = 10030101))
                    }
                    102002 -> {
                        reportGatewayEvent("104002012", errCode.toString(), errMsg)
                        sendHandlerMessage(3010)
                        sendHandlerMessage(4001, null, null, LiveExitBean(code = 10030103))
                    }
                    -3 -> {
                        reportGatewayEvent("104002009", errCode.toString(), errMsg)
                        // The counter starts at 0, so retries happen at counts 0 and 1 and a join
                        // is tried at most three times. The counter is shared by all three codes.
                        if (joinRetryCount < 2) {
                            joinRetryCount++
                            addDisposable(AndroidSchedulers.mainThread().scheduleDirect({
                                joinRoom(originRoomId)
                            }, 2, TimeUnit.SECONDS))
                        }
                    }
                    -2 -> {
                        reportGatewayEvent("104002010", errCode.toString(), errMsg)
                        if (joinRetryCount < 2) {
                            joinRetryCount++
                            addDisposable(AndroidSchedulers.mainThread().scheduleDirect({
                                joinRoom(originRoomId)
                            }, 2, TimeUnit.SECONDS))
                        }
                    }
                    -1 -> {
                        reportGatewayEvent("104002011", errCode.toString(), errMsg)
                        if (joinRetryCount < 2) {
                            joinRetryCount++
                            addDisposable(AndroidSchedulers.mainThread().scheduleDirect({
                                joinRoom(originRoomId)
                            }, 2, TimeUnit.SECONDS))
                        }
                    }
                    else -> {
                        sendHandlerMessage(3010)
                        val format = ResourceUtils.getString(R.string.common_error_code_tips)
                        // The text is the tip for errCode, followed in parentheses by the
                        // localized label and the numeric code.
                        sendHandlerMessage(12, null, null, "${getErrorTips(errCode)}($format : $errCode)")
                        reportGatewayEvent("104002002", errCode.toString(), errMsg)
                        return
                    }
                }
                notifyStateChanged(true, true, false)
            }
        }
        // A missing user id is sent as an empty string. While gatewayClient is null, no request is
        // made.
        val userId = UserManager.getUserId() ?: ""
        gatewayClient?.joinLiveRoom(roomId, "", userId, originRoomId)?.subscribe(handler)
        // The join response is held in disposables so switchRoom and leaveRoom can drop it. The
        // delayed retries from scheduleDirect are held there too.
        addDisposable(handler.getDisposable())
    }

    /**
     * 向监听者重新发送当前房间状态
     */
    fun restoreRoomState() {
        notifyStateChanged(true, true, true)
        sendHandlerMessage(15)
        if (1 == LiveManager.getRoomMode() && LiveConfigHolder.isSingModeEnabled()) {
            sendHandlerMessage(22)
        }
        startSync(LiveManager.getRoomMode())
        sendHandlerMessage(23, LiveManager.getRoomMode(), null, UserInfo.parseFromUserModel(UserManager.getUserModel()))
        sendHandlerMessage(6001)
    }

    /**
     * Builds a new Message for each call. Null arg1 or arg2 become 0, so receivers cannot tell a
     * missing argument from zero. Nothing is built while messageHandler is null.
     */
    fun sendHandlerMessage(what: Int, arg1: Int? = null, arg2: Int? = null, obj: Any? = null) {
        if (messageHandler != null) {
            val msg = Message()
            msg.what = what
            msg.arg1 = arg1 ?: 0
            msg.arg2 = arg2 ?: 0
            msg.obj = obj
            // The Message goes to onSignal directly, not through Handler.sendMessage.
            messageHandler?.onSignal(msg)
        }
    }

    /**
     * Skipped while the live id is 0. Network type, live id and broadcaster id are written into
     * the caller's map (which is changed in place) or into a fresh one, then logged under the
     * gateway receive event.
     */
    fun reportReceiveEvent(obj: String, map: MutableMap<String, Any>?) {
        if (LiveManager.getLiveId() == 0L)
            return
        val params = map ?: HashMap<String, Any>()
        val netType = NetworkUtil.getNetworkType(App.INSTANCE)
        params["network"] = netType
        params["live_id"] = LiveManager.getLiveId()
        params["broadcaster_id"] = getBroadcasterId()
        EventLogger.getInstance().logEvent("gateway", "receive", obj, "popular_live", params)
    }

    /**
     * Exceptions from AppRouter are printed and swallowed, so reporting cannot break the gateway
     * callback that called it.
     */
    private fun reportLogEvent(flag: String, errorCode: String,
                               extensionPrams: Map<String, Any?>?) {
        try {
            val params = extensionPrams ?: HashMap()
            AppRouter.reportError(flag, errorCode, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * room_addr is split on ':' with trailing empty parts dropped, so host:port gives ip=host and
     * port=port. The numeric code goes into params as retCode, and the error message is passed as
     * AppRouter's error argument.
     */
    private fun reportGatewayEvent(flag: String, errorCode: String, errorMsg: String?) {
        try {
            val params = HashMap<String, Any?>()
            if (LiveManager.getLiveModel() != null) {
                params.put("host_id", LiveManager.getBroadcasterId())
                val ipArr = LiveManager.getLiveModel()?.room_addr?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                if (ipArr != null) {
                    params["ip"] = ipArr[0]
                    params["port"] = ipArr[1]
                }
            }
            // A null current user id throws here, and the catch below then drops the whole report.
            val userId = UserPreferences.getInstance().currentUserId!!
            params.put("user_id", userId)
            params.put("live_id", LiveManager.getLiveId())
            params.put("network", NetworkUtil.getNetworkType(App.INSTANCE))
            params.put("retCode", errorCode)

            reportLogEvent(flag, errorMsg ?: "", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null broadcaster id maps to 0, which never matches a real sender uid in the KTV checks.
     */
    private fun getBroadcasterId(): Long = LiveManager.getBroadcasterId()?.toLong() ?: 0L

    /**
     * Keeps stateListener and the global GatewayFlags in step. Most state changes go through here;
     * resetGateway resets GatewayFlags directly.
     */
    private fun notifyStateChanged(isConnect: Boolean, isLogin: Boolean, isJoinRoom: Boolean) {
        stateListener?.onStateChanged(isConnect, isLogin, isJoinRoom)
        GatewayFlags.setFlags(isConnect, isLogin, isJoinRoom)
    }

    /**
     * 主播网络状态变化提示
     */
    private fun handleNetworkStatus(command: RoomMessageCommand) {
        if (!TextUtils.isEmpty(command.tinyContent)) {
            val type = Integer.parseInt(command.tinyContent)
            when (type) {
                0 -> {
                    if (!UserManager.isCurrentUser(LiveManager.getBroadcasterId())) {
                        AndroidSchedulers.mainThread().scheduleDirect(HostLeaveHint)
                    }
                }
                1 -> {
                    if (!UserManager.isCurrentUser(LiveManager.getBroadcasterId())) {
                        AndroidSchedulers.mainThread().scheduleDirect(HostBackHint)
                    }
                }
                2 //主播网络不稳定
                -> {
                    // The window grows by one minute per shown hint. A first hint at t=0 sets the
                    // window to 60 s, a status 2 at 30 s is suppressed, and one at 70 s is shown
                    // and widens the window to 120 s from 70 s.
                    if (0L != lastUnstableTimeMillis && System.currentTimeMillis() - lastUnstableTimeMillis < unstableWindowMillis) {
                        // 在不稳定时间窗以内时不再提示
                        return
                    }

                    lastUnstableTimeMillis = System.currentTimeMillis()
                    unstableWindowMillis += MIN_UNSTABLE_INTERVAL.toLong()

                    // The anchor-specific text is used when the status came from the current user.
                    val unstableStatus = if (command.fromUid == (UserManager.getUserId()?.toLongOrNull() ?: 0L))
                        ResourceUtils.getString(R.string.live_network_becomes_unstable_anchor)
                    else
                        ResourceUtils.getString(R.string.live_network_becomes_unstable)
                    try {
                        messageListener?.onRoomEvent(1006, unstableStatus)
                    } catch (e: Exception) {
                        Logger2.error(tag, "MSG_ROOM_CHAT_COMMON type add queue error!")

                    }
                }
                3 -> {
                    lastUnstableTimeMillis = System.currentTimeMillis()
                    // Status 3 starts a one-minute quiet window from now and drops any growth left
                    // by earlier hints.
                    unstableWindowMillis = MIN_UNSTABLE_INTERVAL.toLong()
                }
            }
        }
    }

    /**
     * Does nothing without a debug listener or content. An unparsable payload is also dropped.
     */
    private fun handleDebugMessage(command: RoomMessageCommand) {
        if (debugListener == null || TextUtils.isEmpty(command.tinyContent)) return
        val bean = JsonUtils.fromJson(command.tinyContent, LiveRoomDebugBean::class.java)
        if (bean != null) {
            debugListener!!.onDebugMessage(bean)
        }
    }

    /**
     * Only reports the error: -3 and -2 get their own flags, and every other code shares one.
     */
    override fun onSyncError(errCode: Int, msg: String) {
        super.onSyncError(errCode, msg)
        val logErrorCode = errCode.toString()
        when (errCode) {
            -3 -> reportGatewayEvent("104002013", logErrorCode, msg)
            -2 -> reportGatewayEvent("104002014", logErrorCode, msg)
            else -> reportGatewayEvent("104002015", logErrorCode, msg)
        }
    }

    /**
     * Order matters: pending joins and retries are cancelled, and the heartbeat and sync stopped,
     * before roomId changes. Counters are reset so the next success counts as a first join, and
     * state drops to not joined before joinRoom sends the old id as the origin.
     */
    fun switchRoom(oldRoomId: Long?, liveModel: LiveModel) {
        AppLogger.debug("switch_live_call", "switchRoom on LiveRoomServer")
        clearDisposables()
        stopHeartbeat()
        roomId = liveModel.live_id.toLong()
        stopRoomSync()
        resetCounters()
        notifyStateChanged(loggedIn, loggedIn, false)
        joinRoom(oldRoomId)
    }

    /**
     * After dispose, the field is nulled so that addDisposable starts a fresh CompositeDisposable.
     * A disposed CompositeDisposable would immediately dispose anything added to it.
     */
    private fun clearDisposables() {
        disposables?.also {
            if (!it.isDisposed) {
                it.dispose()
                disposables = null
            }
        }
    }

    /**
     * A null disposable is ignored; the composite is created on first use.
     */
    private fun addDisposable(disposable: Disposable?) {
        disposable ?: return
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    /**
     * Clears the unstable-network window and marks the next join as first. joinRetryCount is left
     * unchanged.
     */
    private fun resetCounters() {
        unstableWindowMillis = 0
        lastUnstableTimeMillis = 0
        firstJoin = true
    }

    /**
     * A stateless Runnable object, so scheduleDirect reuses one instance for every host leave
     * toast.
     */
    private object HostLeaveHint : Runnable {
        override fun run() {
            showToast(ResourceUtils.getString(R.string.live_room_host_leave))
        }

    }

    /**
     * Same pattern as HostLeaveHint, for the host back toast.
     */
    private object HostBackHint : Runnable {
        override fun run() {
            showToast(ResourceUtils.getString(R.string.live_room_host_back))
        }

    }

    /**
     * After the base reset, the next join counts as first, retries restart from zero and
     * GatewayFlags are cleared.
     */
    override fun resetGateway() {
        super.resetGateway()
        firstJoin = true
        joinRetryCount = 0
        GatewayFlags.resetFlags()
    }

    /**
     * Local work stops first. The gateway leave request, handled by a TypedResponseHandler built
     * with 3000, is sent only while loggedIn. stopServer and the callback run after its success or
     * failure, or at once when not logged in. onLeft receives the callback's own roomId.
     */
    fun leaveRoom(callback: RoomLeaveCallback? = null) {
        clearDisposables()
        stopHeartbeat()
        stopRoomSync()
        if (loggedIn) {
            gatewayClient?.leaveRoom(object : TypedResponseHandler<LeaveRoomRes>(3000){
                override fun onFailure(errCode: Int, msg: String) {
                    reportGatewayEvent("104002003", errCode.toString(), msg)
                    stopServer()
                    callback?.onLeft(callback.roomId)
                }

                override fun onResponse(result: LeaveRoomRes) {
                    stopServer()
                    callback?.onLeft(callback.roomId)
                }
            })

        } else {
            stopServer()
            callback?.onLeft(callback.roomId)
        }
    }

    /**
     * Same teardown as leaveRoom, but it ends in onKicked instead of stopServer. It asks the
     * gateway to leave only when isCallGateway is true; the duplicate-login path passes false.
     */
    fun closeRoom(isCallGateway: Boolean) {
        clearDisposables()
        stopHeartbeat()
        stopRoomSync()
        if (loggedIn && isCallGateway) {
            gatewayClient?.leaveRoom(object : TypedResponseHandler<LeaveRoomRes>(3000) {
                override fun onFailure(errCode: Int, msg: String) {
                    onKicked()
                }

                override fun onResponse(result: LeaveRoomRes) {
                    onKicked()
                }

            })
        } else {
            onKicked()
        }
    }

    fun sendCallModel(model: LiveCallModel) {
        sendCallModelWithCallback(model, null)
    }


    /**
     * fromUid is stamped with the current user before serializing, so receiving subtype handlers
     * such as 1 and 16 can read the sender. The model is addressed to toUid. Without a callback, a
     * handler that only logs is used. A null model sends nothing.
     */
    fun sendCallModelWithCallback(model: LiveCallModel?, callback: TypedResponseHandler<*>?) {
        if (AppConfig.isDebugMode()) {
            Logger2.info(tag, "model=${JsonUtils.toJson(model)!!}")
        }
        model?.let {
            it.fromUid = UserManager.getUserId()
            if (callback == null) {
                gatewayClient?.sendToUser(it.toUid.toString(), JsonUtils.toJson(it)!!, object : TypedResponseHandler<SMGatewayResponse<*>>(){
                    override fun onResponse(result: SMGatewayResponse<*>) {
                        Logger2.info(tag, "result=${result}")
                    }

                    override fun onFailure(errCode: Int, msg1: String) {
                        Logger2.info(tag, "retCode=${errCode}; msg=${msg1}")
                    }
                })
            } else {
                gatewayClient?.sendToUser(it.toUid.toString(), JsonUtils.toJson(it)!!, callback)
            }
        }
    }

    /**
     * Leaves with no callback, so nothing is notified when the leave finishes.
     */
    fun leaveCurrentRoom() {
        leaveRoom()
    }

    fun getRoomType2() = roomType

    /**
     * Holds the room id to report. leaveRoom passes this stored id to onLeft.
     */
    abstract class RoomLeaveCallback(val roomId: Long) {
        abstract fun onLeft(roomId: Long)
    }

    /**
     * Returns the current sender without creating one: null before startServer or after
     * stopServer.
     */
    fun initRoomSyncManager() = gatewayClient

}
