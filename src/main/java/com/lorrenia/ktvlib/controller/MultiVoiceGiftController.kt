/*
 * Extends GiftSendPresenter with what a multi-voice room's gift flow needs: who receives a gift,
 * which seat users a batch send targets, the room's id and the codes the base class asks for. The
 * selector view reports its chosen receivers through onReceiversChanged, which stores them as one
 * comma-joined string; sendGift, getToUserId, getBatchId and isAllSeatGuestsMode all read that
 * string. Gifts to play go to the path view's queue when seat views are mapped, and otherwise
 * straight to the play manager built in init. Until the room provider, seat callback and view map
 * are set, lookups fall back to 0, null or realtime play.
 */
package com.lorrenia.ktvlib.controller

import android.app.Activity
import android.graphics.Point
import android.view.ViewGroup
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.model.GiftUserInfo
import com.lorrenia.live.model.PathAnimBean
import com.lorrenia.live.model.SvgaAnimExtraInfo
import com.lorrenia.live.module.gift.listener.GiftFilter
import com.lorrenia.live.module.gift.listener.GiftSendToUserListener
import com.lorrenia.live.module.gift.manager.GiftPlayManager
import com.lorrenia.live.module.gift.view.GiftBigPlayView
import com.lorrenia.live.module.gift.view.GiftPathPlayView
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView
import com.lorrenia.live.module.gift.view.GiftSelectorView
import com.lorrenia.quasato.general.gift.GiftSendPresenter
import com.lorrenia.quasato.general.gift.GiftSendPresenter.GiftSendListener
import com.lorrenia.quasato.ktv.bean.SeatInfo
import com.lorrenia.quasato.online.bean.KTVMemberRole
import com.lorrenia.quasato.online.party.OnlineUtils
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.log.AppLogger

/**
 * The gift panel of a multi-voice room: gifts go to the seat users chosen on the panel (or to one
 * user, else the room's creator). A gift between seats flies along its path from the sender's seat
 * to the receivers' (the path view), its effect plays on the big or realtime view.
 */
class MultiVoiceGiftController(activity: Activity?, realtimeGiftContainer: GiftRealtimePlayView?, bigAnimView: GiftBigPlayView?,
                               private val expressAnimView: GiftPathPlayView?, listener: GiftSendListener?) : GiftSendPresenter(activity, listener),
        GiftSendToUserListener {

    /**
     * Kept apart from the base class's copy; sendPropsToBackpack and sendPendingGifts stop early
     * when it is null.
     */
    private val activity2: Activity?
    private val tag: String = "MultiVoiceGiftController"
    /**
     * A single chosen receiver. When set, it wins over the batch selection in getToUserId and is
     * what getSingleReceiver returns.
     */
    private var userInfo: UserInfo? = null
    /**
     * Source of the room id, level, creator fields and log extras; while null, getWorkId yields
     * the string "null" and getExpCardTargetId yields 0.
     */
    private var roomProvider: KtvRoomState? = null
    private var seatCallback: SeatCallback? = null
    /**
     * Only its size is read here: a non-empty map sends played gifts through the path view instead
     * of the realtime view.
     */
    private var viewGroupMap: HashMap<Long, ViewGroup>? = null
    // The chosen seat users' ids, comma-joined.
    private var mBatchUids: String = ""

    init {
        this.activity2 = activity
        // giftAnimManager is inherited; the realtime and big views are attached before the
        // callback is registered.
        giftAnimManager = GiftPlayManager()
                .setRealtimeView(realtimeGiftContainer)
                .setBigPlayView(bigAnimView)
        // The manager is fully built before this controller registers as its event callback.
        giftAnimManager?.setEventCallback(this)
    }


    fun setRoomProvider(roomProvider: KtvRoomState?) {
        this.roomProvider = roomProvider
    }

    fun setSeatCallback(seatCallback: SeatCallback?) {
        this.seatCallback = seatCallback
    }

    fun setViewGroupMap(viewGroupMap: HashMap<Long, ViewGroup>?) {
        this.viewGroupMap = viewGroupMap
    }

    override fun onViewAttached(view: GiftSelectorView?) {
        super.onViewAttached(view)
        view?.let {
            it.setUserInfoVisible(true)
            it.setIGiftViewSendToUser(this)
            it.setSource("KTV")
            it.setGiftFilter(ReduceScoreGiftFilter)
        }
    }


    /**
     * needFilter is true for a null model as well as for a reduce-score gift.
     */
    private object ReduceScoreGiftFilter : GiftFilter {
        override fun needFilter(model: GiftInfoModel?): Boolean {
            return model?.isReduceScoreGift() ?: true
        }
    }


    /**
     * The receiver is stored before the inherited checkLoginAndOpen runs, so that step already
     * sees it.
     */
    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
        checkLoginAndOpen()
    }

    /**
     * Looks up the current receiver (getToUserId) in the gateway's user cache. If it is not cached
     * and a room is known, it builds a UserInfo for the room's creator with the Founder role. Only
     * logGiftSend calls it, for the touid field.
     */
    private fun showVipLimitDialog(): UserInfo {
        var userInfo = SmGatewayManager.getInstance().getUserInfo(toUserId)
        if (userInfo == null && roomProvider != null && roomProvider?.room != null) {
            userInfo = UserInfo()
            userInfo.uid = roomProvider?.room?.creatorId!!
            userInfo.nickName = roomProvider?.room?.creatorName
            userInfo.profile_image = roomProvider?.room?.creatorProfileImage
            val rules = ArrayList<Int>()
            rules.add(KTVMemberRole.Founder.id)
            userInfo.roles = rules
        }

        return userInfo
    }

    /** Queues a gift between seats: it flies once the path view's listener finds its seats. */
    fun setPlayGift(model: GiftPlayModel?) {
        expressAnimView?.enqueueGift(model)
    }

    /** The seats' points that a queued gift flies between (the sender's first). */
    fun setPlayPoints(model: GiftPlayModel?, startPositions: List<Point>, endPositions: List<Point>) {
        // A null model is ignored and nothing is enqueued.
        model ?: return
        val path = model.pathAnimBean ?: PathAnimBean()
        // Only the first start point is used. For example, starts [(10,20),(30,40)] give a
        // fromPosition of (10,20); an empty list gives null.
        path.fromPosition = startPositions.firstOrNull()
        // The end points are copied into a new list, so later changes to the caller's list do not
        // reach the queued gift.
        path.toPosition = ArrayList(endPositions)
        model.pathAnimBean = path
        giftAnimManager?.enqueue(model)
    }

    fun playRealtimeGift(giftPlayModel: GiftPlayModel?) {
        giftAnimManager?.enqueue(giftPlayModel)
    }

    /** Forgets the gifts waiting to fly (the seats changed). */
    fun resetSeatState() {
        expressAnimView?.clearQueue()
    }

    /**
     * Reports the inherited isAnimating flag.
     */
    fun isPlaying(): Boolean = isAnimating

    fun showFamilyGift(model: GiftPlayModel?, info: SvgaAnimExtraInfo?) {
        loadFamilyPrivilegeAnim(model, info)
    }

    override fun refreshBalance() {
        super.refreshBalance()
        Logger2.d(tag, "onShowComplete")
    }


    override fun showRechargeDialog() {
        super.showRechargeDialog()
        Logger2.d(tag, "onHideComplete")
    }

    override fun sendGift(giftInfoModel: GiftInfoModel, sendCount: Int): Boolean {
        // Modes 0 and 2 need at least one batch recipient. giftMode starts at 0 until
        // onUserShowModeChanged stores another mode, so the check applies by default.
        if (giftMode == 2 || giftMode == 0) {
            // For example, mode 0 with nothing chosen shows the "select at least one user" toast
            // and returns false without calling the base send.
            if (mBatchUids.isNullOrEmpty()) {
                showToastResId(R.string.ktvlib_send_gift_select_one_user_atleast)
                return false
            }
        }
        Logger2.d(tag, "onGiftSelectedToSend:$giftInfoModel")
        return super.sendGift(giftInfoModel, sendCount)
    }

    override fun sendPropsToBackpack(giftInfoModel: GiftInfoModel?) {
        Logger2.d(tag, "onBackPackToSend")
        // Without an activity the base call is skipped and the panel stays open.
        if (activity2 == null) return
        super.sendPropsToBackpack(giftInfoModel)
        giftInfoModel?.let {
            it.isKtvRoomExpCard()
            // Any non-null gift sent from the backpack closes the panel.
            hideGiftPanel()

        }
    }


    override fun sendPendingGifts() {
        Logger2.d(tag, "onGiftReadyToSend")
        if (activity2 == null) return
        // When nothing is pending, the base class is never invoked.
        if (pendingGifts.isNullOrEmpty()) return
        super.sendPendingGifts()
    }

    override fun onTipClicked() {
        super.onTipClicked()
        Logger2.d(tag, "onUserWealthClick")
    }

    /**
     * Resolution order: first the single receiver's uid; then a batch holding exactly one id; then
     * the room creator; else 0. For example, "12" gives 12, while "12,34" falls through to the
     * creator. A non-numeric id throws NumberFormatException, which is caught, and "0" is skipped,
     * so both of these end at the creator too.
     */
    override fun getToUserId(): Long {
        userInfo?.let {
            return it.uid
        }
        if (!mBatchUids.isNullOrEmpty()) {
            val uids = mBatchUids.split(",")
            if (uids.size == 1) {
                try {
                    val u = uids.getOrNull(0)?.toLong() ?: 0L
                    if (u != 0L) return u
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // 目前送给主播
        val room = roomProvider?.room
        return room?.creatorId ?: 0L
    }

    override fun getRoomType(): Int {
        return 2
    }

    override fun getWorkId(): String {
        // A null room gives the literal string "null", because toString is called on the nullable
        // id.
        return roomProvider?.room?.id.toString()
    }

    /**
     * The source id is always the same value as the work id.
     */
    override fun getSourceId(): String = workId

    // An experience card goes to the room.
    override fun getExpCardTargetId(): Long = roomProvider?.room?.id ?: 0L

    override fun page(): Int = 3

    override fun isFullScreen(): Boolean = false

    override fun getSingingId(): Long = 0L

    override fun getGiftScene(): Int = 2

    /**
     * When the gateway knows the receiver, the result is the model parsed from that cached user.
     * Otherwise, if the receiver is the room creator, the creator's id, avatar and name are filled
     * in from the room. In any other case only userID is set.
     */
    override fun getToUser(): UserModel {
        val baseUserModel = SmGatewayManager.getInstance().getUserInfo(toUserId)
        var baseUserModel2 = UserModel().apply {
            userID = "${toUserId}"
        }
        if (baseUserModel != null) {
            baseUserModel2.avatar = baseUserModel.profile_image
            baseUserModel2.stageName = baseUserModel.nickName
            baseUserModel2 = UserInfo.parseFromUserInfo(baseUserModel)
        } else {
            if (toUserId == roomProvider?.room?.creatorId) {
                baseUserModel2.userID = roomProvider?.room?.creatorId?.toString()
                baseUserModel2.avatar = roomProvider?.room?.creatorProfileImage
                baseUserModel2.stageName = roomProvider?.room?.creatorName
            }
        }
        return baseUserModel2
    }

    override fun getBatchId(): String {
        return mBatchUids
    }

    override fun getSingleReceiver(): BaseUserModel? {
        if (userInfo == null) return null
        // Null when no single receiver was set.
        return UserInfo.parseFromUserInfo(userInfo!!)
    }

    override fun showUserDataCard(user: BaseUserModel) {
        // Opening a user's data card is left to the seat callback.
        seatCallback?.onUserSelect(user)
    }


    override fun onReceiversChanged(batchUserList: List<String>) {
        // For example, ["12","34"] stores "12,34" and a count of 2; an empty list stores "" and a
        // count of 0.
        allSeatGuestCount = batchUserList.size
        mBatchUids = if (batchUserList.isNullOrEmpty()) "" else batchUserList.joinToString(",")
        Logger2.d("===mBatchUids $mBatchUids")
    }

    override fun getPageSource(): String {
        return "ktv_chat"
    }

    override fun getToSubUserId(): Long {
        return 0L
    }

    /**
     * Builds the send event's parameters and writes them to both the event logger and the app log.
     * An Exception thrown while building or sending them is caught and logged, so it never reaches
     * the caller.
     */
    override fun logGiftSend(giftId: Int, giftCount: Int, result: Int, reason: String?) {
        try {
            val params: MutableMap<String, Any?> = HashMap()
            params["result"] = result
            params["reason"] = reason.toString()

            params["gift_id"] = giftId
            params["gift_count"] = giftCount
            // The receiver id comes from the cached user, or from the creator built when the cache
            // has none.
            params["touid"] = showVipLimitDialog().uid
            params["userid"] = UserManager.getCurrentUserId().toString()
            params["balance"] = AppConfig.getCoinBalance()
            params["to_sub_uid"] = roomProvider?.room?.creatorId.toString()
            params["work_type"] = 2
            val roomState = roomProvider?.logExtras
            // The room's own extra parameters are added to the same map before the event is sent.
            roomState?.extraParams?.fillMap(params)
            EventLogger.getInstance().logEvent("party_room", "send", "gift", "", params)
            AppLogger.log("gift", params.toString())
        } catch (e: Exception) {
            Logger2.e("", e.localizedMessage)
        }

    }

    override fun getRechargeScene(): Int {
        return 4
    }

    override fun playGiftAnimation(giftPlayModel: GiftPlayModel) {
        // 有麦位视图时走普通播放，否则走实时播放
        if ((viewGroupMap?.size ?: 0) > 0) {
            setPlayGift(giftPlayModel)
        } else {
            playRealtimeGift(giftPlayModel)
        }
    }

    override fun onGiftSelectionChanged(model: GiftInfoModel?) {
        super.onGiftSelectionChanged(model)
        // The seat callback hears about every selection change, including a null model, after the
        // base class has handled it.
        seatCallback?.onGiftSend(model)
    }

    /**
     * Returns null for a null or empty seat list rather than an empty list. Each occupied seat
     * keeps its position in the list as its index, so seats [A, empty, B] give (0, A) and (2, B).
     */
    override fun getReceivers(): List<GiftUserInfo>? {
        val giftUserList = ArrayList<GiftUserInfo>()
        val list = seatCallback?.getSeatList()
        if (list.isNullOrEmpty()) {
            return null
        }
        list.forEachIndexed { index, seatInfo ->
            if (seatInfo.userInfo != null) {
                val model = UserInfo.parseFromUserInfo(seatInfo.userInfo)
                giftUserList.add(GiftUserInfo(index, model))
            }
        }
        return giftUserList
    }

    /**
     * Starts at 0, which sendGift treats as a mode that requires batch receivers.
     */
    private var giftMode: Int = 0
    override fun onUserShowModeChanged(mode: Int) {
        giftMode = mode
    }

    override fun isAllSeatGuestsMode(): Boolean {
        // True as soon as any seat user is chosen, whatever the mode.
        return mBatchUids.isNotEmpty()
    }

    override fun canSendGift(model: GiftInfoModel?): Boolean {
        // A null model or an experience card needs a room level above 0. With no room the level
        // counts as 0, so the toast shows and sending is refused.
        if (model == null || model.isKtvRoomExpCard()) {
            val level = roomProvider?.room?.level ?: 0
            if (level <= 0) {
                showToastResId(R.string.could_not_use_exp_card_level_error)
                return false
            }
        }
        return true
    }

    override fun fillSendInfo(giftPlayModel: GiftPlayModel?) {
        super.fillSendInfo(giftPlayModel)
        giftPlayModel?.let {
            // The batch users are parsed from the model's batchId after the base class has filled
            // in the model.
            it.batchUserList = OnlineUtils.parseUserModelList(it.batchId)
        }
    }


    /**
     * Implemented by the host screen. getSeatList feeds getReceivers, onGiftSend receives gift
     * selection changes, and onUserSelect receives a user whose data card should be shown.
     */
    interface SeatCallback {

        fun getSeatList(): List<SeatInfo>?

        fun onGiftSend(model: GiftInfoModel?)

        fun onUserSelect(userModel: BaseUserModel)

    }

}
