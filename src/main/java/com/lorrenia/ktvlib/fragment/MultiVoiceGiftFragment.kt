/*
 * Drives the gift, danmu, announcement and lyric overlays of a multi-voice party room. Room events
 * arrive through onHostMessage. Each message code's payload is cast to its expected type and
 * turned into a gift play, a danmu animation, an announcement or a lyric update. Seat view groups
 * from messages 700401 and 700305 collect in hostViews and are passed to a
 * MultiVoiceGiftController built in onViewCreated. The controller calls back through canPlay,
 * canStart and getSeatList, so it can position a gift between seats only once those views exist. A
 * paid danmu deducts a local balance before its request and writes that balance to AppConfig only
 * on success.
 */
package com.lorrenia.ktvlib.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewAnimator
import com.appsflyer.AppsFlyerLib
import com.lorrenia.framework.App
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.state.StateManager
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController
import com.lorrenia.ktvlib.controller.MultiVoiceGiftController
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.model.RechargeDialogConfig
import com.lorrenia.live.model.SvgaAnimExtraInfo
import com.lorrenia.live.model.response.SendGiftResponse
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.live.module.gift.view.GiftBigPlayView
import com.lorrenia.live.module.gift.view.GiftPathPlayView
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView
import com.lorrenia.live.network.GiftRepository
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import com.lorrenia.live.utils.SeatPointUtils
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.gift.GiftSendPresenter
import com.lorrenia.quasato.general.recorder.LyricTimer
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg
import com.lorrenia.quasato.ktv.bean.SeatInfo
import com.lorrenia.quasato.online.bean.BroadcastAnnouncementContent
import com.lorrenia.quasato.online.bean.GiftBroadcast
import com.lorrenia.quasato.online.bean.MessageCommentBean
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean
import com.lorrenia.quasato.online.bean.TaskEnergyReward
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean
import com.lorrenia.quasato.online.danmaku.DanmakuLayout
import com.lorrenia.quasato.online.danmaku.manager.DanmakuManager
import com.lorrenia.quasato.online.event.GiftPlayEvent
import com.lorrenia.quasato.online.fragment.redenvelope.RedEnvelopeDialog
import com.lorrenia.quasato.online.party.OnlineUtils
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.view.anim.danmu.DanMuAnimPlayView
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.voicex.event.EmptyEvent
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * One instance plays every listener role here: click handler, controller seat callback, path-gift
 * listener, recharge and gift-send listener, and danmu-click listener. newInstance is the only
 * factory and takes no arguments.
 */
class MultiVoiceGiftFragment :
    PartyFragment2(),
    View.OnClickListener,
    MultiVoiceGiftController.SeatCallback,
    GiftPathPlayView.PathGiftPlayListener,
    GiftSendPresenter.RechargeDialogListener,
    GiftSendPresenter.GiftSendListener,
    DanMuAnimPlayView.DanMuAnimListener {

    // 我的余额
    private var balance: Long = 0
    /**
     * Seat layout from the last 700403 message; it is read by getSeatList and hasSeatGuest and
     * stays null until that message arrives.
     */
    private var seatList: ArrayList<SeatInfo>? = null
    /**
     * Assigned only in onViewCreated and released in onDestroy. Every use goes through ?., so
     * messages handled before the view exists are silently skipped.
     */
    var controller: MultiVoiceGiftController? = null
        private set
    /**
     * Built in onAttach, so it exists before any view or host message is handled.
     */
    private var danmakuManager: DanmakuManager? = null
    // 弹幕开关
    private var danmuEnabled = false
    /**
     * Counts balance requests, and the one in onCreate counts as the first. sendDanmakuGift stops
     * requesting the balance again once the count reaches 5, but keeps incrementing it.
     */
    private var retryCount = 0

    // 麦位mp
    private var hostViews = HashMap<Long, ViewGroup>()

    /**
     * Child 0 holds the unfolded lyric and child 1 the minimized bar; onClick and showLyric switch
     * between them by index.
     */
    private val lytLycRegion: ViewAnimator? by bindOptionalView(R.id.lyt_lyric_region)
    private val lrcLycDisplay: PlayLyricView? by bindOptionalView(R.id.lrc_lyric_display)
    private val txtLyricRemain: TextView? by bindOptionalView(R.id.txt_lyric_remain)
    private val imbLycMinimize: ImageButton? by bindOptionalView(R.id.imb_lyric_minimize)
    private val btnLycReduction: Button? by bindOptionalView(R.id.btn_lyric_reduction)

    /**
     * Single animation view for several danmu kinds; the first play argument selects the kind, and
     * the same numbers come back in onDanMuAnimClick.
     */
    private val csmDanmuView: DanMuAnimPlayView? by bindOptionalView(R.id.csm_danmu_view)

    /**
     * All three play views are handed to the controller in onViewCreated; only the path view gets
     * this fragment as its own listener.
     */
    private val csmGiftRealtime: GiftRealtimePlayView? by bindOptionalView(R.id.csm_gift_realtime)
    private val csmGiftPlayPath: GiftPathPlayView? by bindOptionalView(R.id.csm_gift_play_path)
    private val csmGiftPlayHuge: GiftBigPlayView? by bindOptionalView(R.id.csm_gift_play_huge)

    /**
     * Non-null only while a lyric is shown; showLyric replaces it, while hideLyric and onDestroy
     * stop it and clear it.
     */
    private var lyricPlayer: LyricTimer? = null
    /**
     * Layer that danmakuManager draws broadcast announcements and turntable-win notices into.
     */
    private val dmkDanmaku: DanmakuLayout? by bindOptionalView(R.id.dmk_danmaku)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        danmakuManager = DanmakuManager(this, context)
        // Links that KtvRoomHelper recognises as party-room links for the current roomId return
        // true; what an intercepted link then does is up to DanmakuManager.
        danmakuManager?.setInterceptor(object : DanmakuManager.DanmakuInterceptor {
            override fun intercept(uri: String): Boolean {
                return KtvRoomHelper.isPartyRoomLink(uri, roomId.toString())
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetches the coin balance early so AppConfig.getCoinBalance can answer when the first
        // danmu is sent; the counter records this as one request.
        AppConfig.requestBalance()
        retryCount++
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_multi_voice_showy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imbLycMinimize?.setOnClickListener(this)
        btnLycReduction?.setOnClickListener(this)
        csmDanmuView?.setDanMuAnimListener(this)

        csmGiftPlayPath?.pathGiftPlayListener = this
        // The controller takes the bound play views, so it can only be built after the view
        // exists. The cast selects this fragment's GiftSendListener role for the constructor
        // argument.
        controller = MultiVoiceGiftController(activity, csmGiftRealtime, csmGiftPlayHuge, csmGiftPlayPath, this as GiftSendPresenter.GiftSendListener)
        controller?.setSeatCallback(this)
        // roomDataSource gives the controller the same room state this fragment reads in
        // buildUserModel and isGuardianUser.
        controller?.setRoomProvider(roomDataSource)
        controller?.setRechargeListener(this)

        // Subscribes after the controller exists, because showFamilyGift hands its work to the
        // controller.
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // addDisposable ties the subscription to the base fragment's disposal. Events are moved to
        // the main thread because showFamilyGift updates views.
        addDisposable(RxBus.getInstance().toObservable(GiftPlayEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                showFamilyGift(event.playModel, event.familyInfo)
            })
    }

    override fun onDestroy() {
        // The controller is released first. The lyric timer is then stopped and cleared, so its
        // listener stops reading stream positions before the base class tears down.
        controller?.release()
        lyricPlayer?.stop()
        lyricPlayer = null
        super.onDestroy()
    }

    /**
     * Each branch casts message.obj to the type it expects. Branches using as? ignore a wrong or
     * null payload. Plain casts throw on a mismatch: 700205, 700208, 700202 and 700303 throw, and
     * so does 700214 for a non-null payload of another type.
     */
    override fun onHostMessage(message: Message?) {
        super.onHostMessage(message)
        // The base class has already seen the message, so a null message is ignored only here.
        if (message == null) {
            return
        }
        when (message.what) {
            // Both sub-values are always forwarded. The gift is played here only when the sender's
            // uid differs from the current user's id; the current user's own gifts are not played
            // in this branch.
            700203 -> {
                val giftModel = message.obj as? IncrSyncRoomGift
                giftModel?.let { gift ->
                    sendMessage(700306, gift.playGift)
                    sendMessage(700309, gift.batchStarlight)
                    if (gift.fromUser.uid != StringUtils.toLong(UserManager.currentUserId())) {
                        val playGift = gift.playGift
                        val toUser = playGift?.toUser
                        // Replaces toUser with a model from the gateway's user cache.
                        // buildUserModel falls back to the room creator's data when the cache has
                        // no entry.
                        playGift.toUser = buildUserModel(playGift?.toUserId ?: 0L, toUser?.stageName ?: "")
                        // A non-empty hostViews means seat views have arrived, so the controller
                        // can queue the gift and later ask canPlay and canStart for its positions.
                        if (hostViews.size > 0) {
                            //房主视图已存在, 直接加入队列播放
                            //多人礼物闪烁连击的逻辑和单人不太一样, 需要设置自己某些参数
                            markGiftBatch(gift)
                            controller?.setPlayGift(gift.playGift)
                        } else {
                            //房主视图为空, 不加入队列, 也不需要设置闪烁等奖, 直接播放
                            controller?.playRealtimeGift(gift.playGift)
                        }
                    }
                }
            }
            700213 -> {
                // A lucky-box prop from another user, or from an unknown sender, is played like a
                // gift. A prop without lucky-box info plays only if it is an experience card, and
                // then whoever sent it.
                val prop = message.obj as? IncrSyncRoomProp
                prop?.let {
                    if (it.luckyBoxInfo != null) {
                        val fromUser = it.fromUserInfo
                        if (fromUser == null || fromUser.uid != StringUtils.toLong(UserManager.currentUserId())) {
                            it.playGift?.let { gift ->
                                val toUser = gift.toUser
                                gift.toUser = buildUserModel(gift.toUserId, toUser?.stageName ?: "")
                            }
                            if (hostViews.size > 0) {
                                controller?.setPlayGift(it.playGift)
                            } else {
                                controller?.playRealtimeGift(it.playGift)
                            }
                        }
                    } else if (it.playGift != null && it.playGift!!.isKtvRoomExpCard()) {
                        /* 播放经验卡特效 */
                        controller?.playRealtimeGift(it.playGift)
                    }
                }
            }
            720101 -> {
                // Hides the lyric when the current user is the target of a type 4 or 5 change or
                // the operator of a type 2 change; other types leave the lyric alone.
                val seatChange = message.obj as? IncrSyncRoomSeatChange
                seatChange?.let { change ->
                    when (change.type) {
                        4,
                        5 -> {
                            if (UserManager.isCurrentUser(change.targetUid.toString())) {
                                hideLyric()
                            }
                        }
                        2 -> {
                            if (UserManager.isCurrentUser(change.opUid.toString())) {
                                hideLyric()
                            }
                        }
                    }
                }
            }
            723013 -> {
                (message.obj as? LyricInfo)?.let {
                    showLyric(it)
                }
            }
            723014 -> {
                hideLyric()
            }
            700205 -> {
                val giftBroadcast = message.obj as GiftBroadcast
                // Plays as type 3, the type onDanMuAnimClick treats as a gift broadcast when
                // routing a tap to the source room.
                csmDanmuView?.play(3, null, null, broadcast = giftBroadcast)
            }
            700208 -> {
                val broadcastAnnouncementContent = message.obj as RoomSystemDanmuBean
                // Plays as type 5, the type onDanMuAnimClick reads the system danmu from.
                csmDanmuView?.play(5, null, null, systemDanmu = broadcastAnnouncementContent)
            }
            700101 -> {
                // Each arriving user gets a type 6 entry animation if their enterEffectLevel is
                // above 0 and isHorseOrGuardian is false. Entries that are not UserInfo are
                // skipped.
                val userInfoList = message.obj as? List<*>
                userInfoList?.let {
                    for (info in it) {
                        if (info is UserInfo && !isHorseOrGuardian(info) && info.enterEffectLevel > 0) {
                            csmDanmuView?.play(6, info, "", isGuardianUser(info.uid))
                        }
                    }
                }
            }
            700214 -> {
                // A null payload is passed through to play as a null reward.
                val reward = message.obj as TaskEnergyReward?
                csmDanmuView?.play(7, null, null, reward = reward)
            }
            700202 -> {
                val model = message.obj as IncrSyncRoomBarrage
                // Only msgType 1 with barrageType 0 from another user plays here. The current
                // user's own danmu is played by sendDanmakuGift's success callback, with fromUid
                // compared as text, ignoring case.
                if (1 == model.msgType && model.barrageType == 0) {
                    if (!UserManager.currentUserId().equals(model.fromUid.toString(), ignoreCase = true)) {
                        val commentBean = MessageCommentBean()
                        commentBean.userBean = model.userInfo
                        commentBean.fromUserName = model.userInfo.nickName
                        commentBean.message = model.msg
                        // Replaces the profile image with its local form before the bean reaches
                        // the animation.
                        commentBean.userBean.profile_image = UserInfo.getUserProfileImageLocal(commentBean.userBean, true)
                        if (commentBean.userBean != null && model.decoInfo != null) {
                            // decoType 1 fills barrageInfoId and decoType 0 fills bubbleInfoId;
                            // these are the same two fields sendDanmakuGift fills from
                            // EffectManager for the sender's own danmu.
                            if (model.decoInfo.decoType == 1) {
                                commentBean.userBean.extraBean.barrageInfoId = model.decoInfo.decoId.toString()
                            } else if (model.decoInfo.decoType == 0) {
                                commentBean.userBean.extraBean.bubbleInfoId = model.decoInfo.decoId.toString()
                            }
                        }
                        commentBean.isDanMu = true
                        csmDanmuView?.play(1, commentBean.userBean, commentBean.message, isGuardianUser(commentBean.userBean.uid))
                    }
                }
            }
            700204 -> if (message.obj is GuardianBean) {
                val model = message.obj as GuardianBean
                // Only the first angel is announced; a null or empty list shows nothing.
                model.angels?.takeIf {
                    it.isNotEmpty()
                }?.get(0)?.let {
                    // Builds a temporary UserInfo from the angel's id and avatar to get the local
                    // avatar form. An id that doesn't parse becomes 0.
                    it.avatar = UserInfo.getUserProfileImageLocal(UserInfo().also { user -> user.uid = it.userID?.toLongOrNull() ?: 0L; user.profile_image = it.avatar }, true)
                    val becomeGuardianMsg = ResourceUtils.getString(R.string.party_danmu_guardian_angle, ResourceUtils.nullToEmpty(it.stageName))
                    // The last argument is true when the new angel is the current user.
                    csmDanmuView?.play(2, null, becomeGuardianMsg, UserManager.currentUserId() == it.userID)
                }
            }
            700303 -> {
                val content = message.obj as String
                // True means the request was started, not confirmed. So the echo through 700311
                // and the analytics event happen before the server answers.
                if (sendDanmakuGift(content)) {
                    sendMessage(700311, message.obj)
                    val props = HashMap<String, Any?>()
                    props["is_danmu"] = true
                    AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "send_room_msg_succ", props)
                }
            }
            700401 -> {
                (message.obj as? HashMap<Long, ViewGroup>)?.let {
                    hostViews = it
                }
                controller?.setViewGroupMap(hostViews)
            }
            700305 -> {
                (message.obj as? HashMap<Long, ViewGroup>)?.let { hostHM ->
                    val key: Long = hostHM.keys.first()
                    val viewGroup = hostHM.values.first()
                    if (key > 0) {
                        hostViews[key] = viewGroup
                        controller?.apply {
                            setViewGroupMap(hostViews)
                        }
                    }
                }
            }
            // Same as the 700307 branch: the controller resets its seat state.
            700308 -> resetSeats()
            700301 -> {
                val userInfo = message.obj as? UserInfo
                userInfo?.let {
                    updateSeatInfo(it)
                }
            }

            700403 -> {
                (message.obj as? ArrayList<SeatInfo>)?.let {
                    seatList = it
                }
            }
            // With no user, updateSeatInfo falls back to the room creator, but only when no seat
            // has a guest.
            700302 -> updateSeatInfo(null)
            700307 -> controller?.resetSeatState()
            700310 -> {
                // A null payload turns the flag off. The flag is passed on only to
                // RedEnvelopeDialog in onGiftSend.
                val isOpen = message.obj as Boolean?
                danmuEnabled = isOpen ?: false
            }
            700601 -> {
                val announcement: BroadcastAnnouncementCommand? = message.obj as? BroadcastAnnouncementCommand
                if (announcement != null) {
                    // Shown only when the announcement supports scene 2, has content and the
                    // danmaku layer exists. In development mode a toast confirms it, but only when
                    // this runs on the main thread.
                    if (announcement.isSupportScene(2)) {
                        dmkDanmaku?.apply {
                            announcement.content?.let { content ->
                                danmakuManager?.showAnnouncement(this, content)

                                if (AppPreferences.developmentEnable) {
                                    if (Looper.getMainLooper() == Looper.myLooper()) {
                                        ToastUtils.showToast("收到全服公告消息:${announcement.scene}")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            900404 -> {
                //如果是cmd房间的大转盘命令需要再次判断是否是中奖的通知, 发布
                (message.obj as? RoomMessageCommand)?.let { command -> showTurntableWinner(command) }
            }
            700217 -> {
                (message.obj as? KtvFamilyRoomPrivilegeMsg)?.let { msg -> handleFamilyPrivilege(msg) }
            }
            else -> {
            }
        }
    }


    private fun showTurntableWinner(command: RoomMessageCommand) {
        // Announces only when the winner is in the gateway's user cache, needAnnouncement is set,
        // status is 3 and gold is positive. For example, gold 0 or status 2 shows nothing.
        command.turntableStatus?.let { turntableStatus ->
            val winner = SmGatewayManager.getInstance().getUserInfo(turntableStatus.winnerUid)
            if (winner != null &&
                turntableStatus.needAnnouncement &&
                turntableStatus.status == 3 &&
                turntableStatus.gold > 0
            ) {
                dmkDanmaku?.let {
                    val content = BroadcastAnnouncementContent()
                    // The picture is passed as a "res/<id>" string for the danmaku layer to resolve.
                    content.text = ResourceUtils.getString(R.string.multi_turntable_winner_local_broadcast_announcement,
                        winner.nickName,
                        turntableStatus.gold.toString())
                    content.avatar = "res/${R.drawable.ic_turntable_winner_local_boradcast_annoucement}"
                    danmakuManager?.showAnnouncement(it, content)
                }
            }
        }
    }


    /**
     * Only opened messages with propInfo are played, and the operator id must parse to a nonzero
     * value other than the current user's. A non-numeric id is caught and leaves userId at 0, so
     * nothing plays. The looked-up user serves as both sender and receiver of the play model.
     */
    private fun handleFamilyPrivilege(msg: KtvFamilyRoomPrivilegeMsg) {
        if(!msg.isOpened()) {
            return
        }
        val propInfo = msg.propInfo ?: return
        val currentUserId = UserManager.currentUserId()?.toLongOrNull()
        var userId = 0L
        if (!msg.operateUserId.isNullOrEmpty()) {
            try {
                msg.operateUserId?.toLong()?.let {
                    userId = it
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // && binds tighter than ||. If the current user id can't be parsed, any nonzero operator
        // passes.
        if (userId == 0L || currentUserId != null && userId == currentUserId) {
            return
        }
        val userInfo = SmGatewayManager.getInstance().getUserInfo(userId, "")
        val playModel: GiftPlayModel = OnlineUtils.toGiftPlayModel(propInfo, userInfo, userInfo)
        showFamilyGift(playModel, msg.family)
    }
    /**
     * The order matters: the room is left and loading hidden before worker runs, and exitRoom
     * comes last. All of it runs on the main thread.
     */
    override fun postTask(worker: Runnable?) {
        showLoading2()
        AndroidSchedulers.mainThread().scheduleDirect {
            RoomManager.leaveRoom()
            hideLoading2()
            worker?.run()
            exitRoom()
        }
    }

    override fun onDanMuAnimClick(type: Int, model: DanMuAnimBean?) {
        when (type) {
            // A tap on a broadcast from another room opens that room through 720203. A missing
            // broadcast gives 0 in the inner check, so nothing is sent.
            3 -> if (model?.giftBroadcast == null || model.giftBroadcast?.fromRoomId != roomId) {
                if ((model?.giftBroadcast?.fromRoomId ?: 0L) > 0L) {
                    sendMessage(
                        720203, "imy://party_room?roomId=${model?.giftBroadcast?.fromRoomId}"
                    )
                }
            }

            5 -> {
                val systemDanmuBean = model?.roomSystemDanMuBean
                // Opens the source room only for a system danmu with a positive third_id other
                // than this room that isFromKTV; for example, a third_id of 0 or one equal to
                // roomId sends nothing.
                if ((if (systemDanmuBean == null) 0L else systemDanmuBean.third_id) > 0L && (systemDanmuBean == null || systemDanmuBean.third_id != roomId)) {
                    if (systemDanmuBean == null || !systemDanmuBean.isFromKTV()) {
                        return
                    }
                    sendMessage(720203, "imy://party_room?roomId=${systemDanmuBean.third_id}")
                }
            }
        }
    }

    override fun onUserSelect(userModel: BaseUserModel) {
        // Forwards the selected user with the extra argument 10001 for whoever handles message
        // 700412.
        sendMessage(700412, userModel, 10001)
    }

    override fun onGiftSend(model: GiftInfoModel?) {
        // The gift model is not read. The red envelope dialog opens with the room's envelope
        // config, the danmu flag, the seated users and the room id, or the text "null" when there
        // is no room.
        val seatUserInfos = KtvRoomHelper.getSeatUserInfos(roomDataSource)

        RedEnvelopeDialog.show(
            childFragmentManager,
            roomDataSource.rpEnvelopConfig,
            danmuEnabled,
            seatUserInfos,
            roomDataSource.room?.id?.toString() ?: "null"
        )
    }

    /**
     * 获取麦下用户结构图
     */
    override fun getSeatList(): List<SeatInfo>? {
        // Null until a 700403 message has arrived.
        return seatList
    }

    /**
     * The controller asks this before playing. The gift can play once the receiver's uid has a
     * seat view; a null model or receiver id looks up key 0.
     */
    override fun canPlay(model: GiftPlayModel?): Boolean {
        //说明容器已经完成初始化
        return hostViews.containsKey(model?.toUserId ?: 0L)
    }

    override fun canStart(model: GiftPlayModel?): Boolean {
        // Only the receiver lookup passes batchId, so batched gifts marked in markGiftBatch can
        // resolve several target seats. A userID that isn't numeric makes toLong throw.
        val fromViews = SeatPointUtils.getSeatPoints(model?.fromUser?.userID?.toLong() ?: 0, hostViews, "")
        val toViews = SeatPointUtils.getSeatPoints(model?.toUser?.userID?.toLong() ?: 0, hostViews, model?.batchId)
        if (toViews != null && fromViews != null) {
            //说明资源初始化完成
            controller?.setPlayPoints(model, fromViews, toViews)
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imb_lyric_minimize -> {
                // Stores the fold choice so the next showLyric opens in the same state.
                UserPreferences.ktvMultiVoiceSingLyricUnfold = false
                lytLycRegion?.displayedChild = 1
            }
            R.id.btn_lyric_reduction -> {
                UserPreferences.ktvMultiVoiceSingLyricUnfold = true
                lytLycRegion?.displayedChild = 0
            }
        }
    }

    private fun showLyric(lyric: LyricInfo) {
        // The view is reset before the new lyric is loaded, so no earlier progress carries over.
        lrcLycDisplay?.reset()
        lrcLycDisplay?.setLyric(lyric)
        lrcLycDisplay?.setState(1)
        lytLycRegion?.visibility = View.VISIBLE
        // Uses the stored fold preference. displayedChild is written only when it would change.
        if (UserPreferences.ktvMultiVoiceSingLyricUnfold) {
            if (lytLycRegion == null || lytLycRegion?.displayedChild != 0) {
                lytLycRegion?.displayedChild = 0
            }
        } else {
            if (lytLycRegion == null || lytLycRegion?.displayedChild != 1) {
                lytLycRegion?.displayedChild = 1
            }
        }
        // The timer's own position is ignored; progress comes from the voice channel on each tick.
        lyricPlayer?.stop()
        lyricPlayer = LyricTimer()
        lyricPlayer?.setListener {
            // the user's own song, played into the room's voice channel
            val dur = PartyMultiChatStreamController.getDuration()
            val pos = PartyMultiChatStreamController.getCurrentPosition()
            lrcLycDisplay?.updateTime(pos)
            // With a duration of 200 000 and a position of 50 000 (ms) the countdown shows 02:30.
            txtLyricRemain?.text = DateUtils2.formatDuration(dur - pos)
        }
        // Starts ticking from 0; the listener reads the real position each time.
        lyricPlayer?.start(0)
    }

    private fun hideLyric() {
        // Hides the region and stops the ticks. The lyric view itself is left as it is until the
        // next showLyric resets it.
        lytLycRegion?.visibility = View.GONE
        lyricPlayer?.stop()
        lyricPlayer = null
    }

    /**
     * Returns false if the activity is destroyed, no danmu gift is cached or the balance is short.
     * mentionedList defaults to an empty map; its !! never fails with the default, but it would
     * fail if a caller passed null.
     */
    private fun sendDanmakuGift(comment: String, mentionedList: MutableMap<String, Long>? = HashMap()): Boolean {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return false
        }

        val gift = LiveGiftCache.getDanmuGift() ?: //没有礼物直接返回
            return false

        // Refreshes the local balance from AppConfig before the check, so a stale value from a
        // past send is not reused.
        balance = AppConfig.getCoinBalance()
        //判断余额是否足够
        if (balance < gift.gold) {
            showRechargeDialog()
            // Asks for a fresh balance at most while retryCount is below 5. The recharge dialog
            // shows on every short attempt.
            if (retryCount < 5) {
                //尝试请求余额
                AppConfig.requestBalance()
            }
            retryCount++
            return false
        }

        //余额足够
        balance -= gift.gold.toLong()


        // Keeps the ids of names that appear in the text. For example, {"@Ann": 7, "@Bo": 9} with
        // the comment "hi @Ann" gives [7].
        val list = ArrayList<Long>()
        for (key in mentionedList!!.keys) {
            if (comment.contains(key)) {
                mentionedList[key]?.let {
                    list.add(it)
                }
            }
        }

        // Clears the caller's map, so mentions are never reused for the next send.
        mentionedList.clear()

        val callback = object : ResponseCallback<SendGiftResponse>() {
            override fun showError(code: Int, msg: String?) {
                // On failure the local balance drops to 0 and AppConfig keeps its old value; the
                // next send reads AppConfig again.
                balance = 0
                ToastUtils.showToast(ResourceUtils.getString(R.string.stgift_tips_gift_failed))
            }

            override fun onSuccess(model: SendGiftResponse) {
                // Only success stores the already deducted balance in AppConfig.
                AppConfig.holder.setGoldBalance(balance)
                // Prefers the gateway's cached profile and falls back to one parsed from the
                // current user model.
                var userInfo = SmGatewayManager.getInstance().getUserInfo(StringUtils.toLong(UserManager.currentUserId()), UserManager.getCurrentUserName())
                if (userInfo == null) {
                    userInfo = UserInfo.parseFromUserModel(UserManager.currentUser())
                }
                // Copies the user's active barrage and bubble decoration ids so their own danmu
                // looks like others' decorated ones in the 700202 branch.
                EffectManager.getInstance().getUserBarrage()?.run {
                    userInfo?.extraBean?.barrageInfoId = privilegeId
                }
                EffectManager.getInstance().getUserBubble()?.run {
                    userInfo?.extraBean?.bubbleInfoId = privilegeId
                }
                // The sender's own danmu appears only after success, because the 700202 branch
                // skips the sender's own barrage.
                csmDanmuView?.play(1, userInfo, comment, isGuardianUser(userInfo?.uid))
            }
        }

        GiftRepository
            .sendGiftWithNobleBonus(gift.gift_id, roomId.toString(), 2, comment, list)
            .subscribe(ModelCallback(callback))
        // Returns before the response arrives, so callers learn only that the request went out.
        return true
    }

    private fun isHorseOrGuardian(userInfo: UserInfo?): Boolean {
        // True for a user whose extraBean has a horse or who counts as a guardian; a null user is
        // false unless isGuardianUser matches a null uid.
        val hasHorse = userInfo?.extraBean?.horse != null
        return isGuardianUser(userInfo?.uid) || hasHorse
    }

    private fun updateSeatInfo(userInfo: UserInfo?) {
        // A given user goes straight to the controller. With null, the creator from the gateway
        // cache is used only when no seat has a guest; otherwise null is passed.
        controller?.setUserInfo(userInfo ?: if (!hasSeatGuest()) SmGatewayManager.getInstance().getUserInfo(getRoomBean().creatorId, getRoomBean().creatorName) else null)
        // Posts an empty event on the bus after every seat update.
        RxBus.getInstance().post(EmptyEvent())
    }

    /**
     * True when any seat has userInfo; a null or empty seatList counts as no guest.
     */
    private fun hasSeatGuest(): Boolean {
        var hasGuest = false
        seatList?.let {
            for (seat in it) {
                seat.userInfo?.let {
                    hasGuest = true
                }
            }
        }
        return hasGuest
    }

    private fun resetSeats() {
        controller?.resetSeatState()
    }

    /**
     * Marks an all-seat batch only when batchType is 1 and batchToUids is non-empty. The count is
     * the uids from countUids times the gift count; for example, if countUids gives 3 and count is
     * 2, the total is 6. batchId is always copied, even when empty.
     */
    private fun markGiftBatch(giftModel: IncrSyncRoomGift) {
        //标记一下时全麦连击状态礼物还是指定麦位连击礼物
        val allSeat = giftModel.batchType == 1 && !TextUtils.isEmpty(giftModel.batchToUids)
        giftModel.playGift.isAllSeatGuests = allSeat
        giftModel.playGift.batchId = giftModel.batchToUids
        if (giftModel.playGift.isAllSeatGuests) {
            giftModel.playGift.mAllSeatGuestcount = SeatPointUtils.countUids(giftModel.batchToUids) * giftModel.playGift.count
        }
    }

    /**
     * Cache miss for the room creator: the model is filled from room data. Other uids get whatever
     * parseFromUserInfo makes of null.
     */
    private fun buildUserModel(uid: Long, stageName: String): UserModel {
        val userInfo = SmGatewayManager.getInstance().getUserInfo(uid, stageName)
        val model: UserModel = UserInfo.parseFromUserInfo(userInfo)
        if (userInfo == null) {
            val creatorId = roomDataSource.room?.creatorId
            if (creatorId != null && uid == creatorId) {
                model.userID = creatorId.toString()
                model.avatar = roomDataSource.room?.creatorProfileImage
                model.stageName = roomDataSource.room?.creatorName
            }
        }
        return model
    }

    /**
     * With angels, compares with the first angel's id, where an unparsable id never matches a
     * non-null value. Without angels, compares roomDataSource.userId with seat.toString(), so a
     * null seat compares with the text "null".
     */
    private fun isGuardianUser(seat: Long?): Boolean {
        val angels = getRoomBean().guardian?.angels
        return if (angels?.isNotEmpty() == true) {
            seat == angels[0].userID?.toLongOrNull()
        } else {
            // no angel: the room state's guardian user
            roomDataSource.userId == seat.toString()
        }
    }

    private fun showRechargeDialog() {

        // Confirm opens recharge with source 5 and dismisses; cancel only dismisses.
        val dialog = DialogUtils.createConfirmDialog(activity, null, ResourceUtils.getString(R.string.party_not_enough_coins), ResourceUtils.getString(R.string.stgift_button_recharge), DialogInterface.OnClickListener { anInterface, _ ->
            ProfileNavigator.openRecharge(context, 5)
            anInterface.dismiss()
        }, ResourceUtils.getString(R.string.cancle), DialogInterface.OnClickListener { anInterface, _ ->
            anInterface.dismiss()
        }, null)

        // Shown only when the dialog was created and the activity is still alive.
        if (dialog != null && ActivityUtils.isAlive(activity)) {
            dialog.show()
        }


        // The recharge prompt is logged only when the current activity is a LogSource, even if the
        // dialog was not shown.
        val currPage = StateManager.getInstance().getCurrentActivity()
        var logBean: LogRecordBean? = null
        if (currPage is LogSource) {
            logBean = LogRecordBean(currPage.getPageName(), currPage.getSourceName(), 0)
        }
        logBean?.let {
            val extra = mapOf(Pair<String, Any?>("room_id", roomId))
            EventLogger.getInstance().logShow(it.getPage(), "recharge_tips", it.getSource(), extra)
        }
    }

    override fun onRechargeConfig(config: RechargeDialogConfig?) {
        // A null config is dropped; otherwise it is passed on as message 800004.
        config?.run {
            sendMessage(800004, this)
        }
    }

    /** Whether the gift panel is up. */
    fun isDialogShowing(): Boolean {
        // False while no controller exists.
        return controller?.isPanelShowing() ?: false
    }

    fun isGiftPlaying(): Boolean {
        // False while no controller exists.
        return controller?.isPlaying() ?: false
    }

    private fun showFamilyGift(model: GiftPlayModel, familyInfoBean: FamilyInfoBean?) {
        // Returns early when the view isn't ready, since the controller plays into views. An event
        // that arrives then is lost.
        if (!isViewReady()) {
            return
        }
        val info = SvgaAnimExtraInfo();
        // The family's cover and name become the SVGA animation's icon and label; a null family
        // leaves both null.
        info.iconUrl = familyInfoBean?.coverUrl
        info.name = familyInfoBean?.name
        controller?.showFamilyGift(model, info)

    }

    override fun onGiftSendSucceeded() {
        // Records a successful gift send with no properties.
        AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "send_gift_succ", null)
    }

    override fun onGiftSendFailed(code: Int, type: Int, msg: String?) {

    }

    override fun onGiftStarted(model: GiftPlayModel?) {

    }

    override fun onGiftEnded(model: GiftPlayModel?) {

    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle; room data comes from the base
         * class.
         */
        fun newInstance(): MultiVoiceGiftFragment {
            return MultiVoiceGiftFragment()
        }
    }
}
