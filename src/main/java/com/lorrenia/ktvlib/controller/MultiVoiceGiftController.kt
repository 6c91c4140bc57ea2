package com.lorrenia.ktvlib.controller

import android.app.Activity
import android.graphics.Point
import android.text.TextUtils
import android.view.ViewGroup
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.model.GiftUserInfo
import com.lorrenia.live.module.gift.listener.GiftFilter
import com.lorrenia.live.module.gift.listener.GiftSendToUserListener
import com.lorrenia.live.module.gift.listener.IGiftAction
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
import com.lorrenia.logger.AppLogger

class MultiVoiceGiftController(activity: Activity?, realtimeGiftContainer: GiftRealtimePlayView?, bigAnimView: GiftBigPlayView?,
                               expressAnimView: GiftPathPlayView?, listener: GiftSendListener?) : GiftSendPresenter(activity, listener),
        IGiftAction, GiftSendToUserListener {

    private val activity2: Activity?
    private val tag: String = "MultiVoiceGiftController"
    private var userInfo: UserInfo? = null
    private var roomProvider: KtvRoomState? = null
    private var seatCallback: SeatCallback? = null
    private var viewGroupMap: HashMap<Long, ViewGroup>? = null

    init {
        this.activity2 = activity
        giftAnimManager = GiftPlayManager()
                .setRealtimePlayView(realtimeGiftContainer)
                .setBigPlayView(bigAnimView)
                .setPathPlayView(expressAnimView)
        // The manager is fully built before this controller registers as its action listener.
        giftAnimManager?.setActionListener(this)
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


    private object ReduceScoreGiftFilter : GiftFilter {
        override fun needFilter(model: GiftInfoModel?): Boolean {
            // A null model yields true, the same as a reduce-score gift.
            return model?.isReduceScoreGift() ?: true
        }
    }


    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
        // Every change of user re-runs the login check.
        checkLoginAndOpen()
    }

    private fun showVipLimitDialog(): UserInfo {
        // When the gateway has no record of the target and a room exists, a creator entry with
        // only the Founder role is built so the log still gets a uid.
        var userInfo = SmGatewayManager.getInstance().getUserInfo(targetUid)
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

    fun playGift(model: GiftPlayModel?) {
        giftAnimManager?.preparePlay(model)
        giftAnimManager?.playGift(model)
    }

    fun playGiftWithPoints(giftPlayModel: GiftPlayModel?, startPositions: ArrayList<Point>?, endPositions: ArrayList<Point>?) {
        giftAnimManager?.playGiftWithPoints(giftPlayModel, startPositions, endPositions)
    }

    fun playRealtimeGift(giftPlayModel: GiftPlayModel?) {
        giftAnimManager?.playRealtimeGift(giftPlayModel)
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
        // findRechargeConfig stores another mode, so the check applies by default.
        if (giftMode == 2 || giftMode == 0) {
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
        // Without an activity nothing is sent and the panel stays open.
        if (activity2 == null) return
        super.sendPropsToBackpack(giftInfoModel)
        giftInfoModel?.let {
            it.isKtvRoomExpCard()
            // The panel is hidden only for a non-null gift, after the parent has handled the send.
            hideGiftPanel()

        }
    }


    override fun sendPendingGifts() {
        Logger2.d(tag, "onGiftReadyToSend")
        if (activity2 == null) return
        // Returns before calling super when there is no activity or nothing is queued.
        if (pendingGifts.isNullOrEmpty()) return
        super.sendPendingGifts()
    }

    override fun onTipClicked() {
        super.onTipClicked()
        Logger2.d(tag, "onUserWealthClick")
    }

    override fun onNobleClick() {
        val user = UserManager.getCurrentUser()!!
        val nobleUserModel = user.nobleUserModel
        if (!TextUtils.isEmpty(nobleUserModel.nobleUrl)) {
            //XXXXXX替换为房间ID，YYYYYY替换为来源类型
            val replace2YYYYYY = nobleUserModel.nobleUrl!!.replace("XXXXXX", roomId).replace("YYYYYY", sourceType.toString())
            UrlRouter.openUrl(mActivity, replace2YYYYYY)
        }
    }

    override fun getTargetUid(): Long {
        // A selected user always wins over the batch list, so setting userInfo overrides any seat
        // selection for targeting.
        userInfo?.let {
            return it.uid
        }
        if (!mBatchUids.isNullOrEmpty()) {
            val uids = mBatchUids.split(",")
            if (uids.size == 1) {
                try {
                    // A parse failure or a zero uid falls through to the room creator. For
                    // example, "123" returns 123, while "123,456" or "abc" both end at creatorId,
                    // or 0 when there is no room.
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

    override fun getRoomCreatorId(): Long {
        val room = roomProvider?.room
        return room?.creatorId ?: 0L
    }

    override fun getSourceType(): Int {
        return 2
    }

    override fun getRoomId(): String {
        // Without a room this returns the string "null", which is also what gets substituted into
        // the noble URL.
        return roomProvider?.room?.id.toString()
    }

    override fun getTargetUserModel(): BaseUserModel {
        val baseUserModel = SmGatewayManager.getInstance().getUserInfo(targetUid)
        // userID is set from targetUid first, so the model carries the id even when neither the
        // gateway nor the room knows the user.
        var baseUserModel2 = BaseUserModel().apply {
            userID = "${targetUid}"
        }
        if (baseUserModel != null) {
            baseUserModel2.avatar = baseUserModel.profile_image
            baseUserModel2.stageName = baseUserModel.nickName
            baseUserModel2 = UserInfo.parseFromUserInfo(baseUserModel)
        } else {
            // Room fields are only copied when the unknown target is the creator. Any other
            // unknown target keeps just its id.
            if (targetUid == roomProvider?.room?.creatorId) {
                baseUserModel2.userID = roomProvider?.room?.creatorId?.toString()
                baseUserModel2.avatar = roomProvider?.room?.creatorProfileImage
                baseUserModel2.stageName = roomProvider?.room?.creatorName
            }
        }
        return baseUserModel2
    }

    override fun getCreatorId(): Long {

        val room = roomProvider?.room
        return room?.creatorId ?: 0L
    }

    override fun getBatchId(): String {
        return mBatchUids
    }

    override fun getCurrentUserModel(): BaseUserModel? {
        if (userInfo == null) return null
        return UserInfo.parseFromUserInfo(userInfo!!)
    }

    override fun onUserSelected(userModel: BaseUserModel?) {
        userModel ?: return
        seatCallback?.onUserSelect(userModel)
    }


    override fun setBatchUids(batchUserList: List<String>?) {
        allSeatGuestCount = batchUserList?.size ?: 0
        // The same list drives both fields. For example, ["12","34"] gives "12,34" and a count of
        // 2, while null or empty gives "" and 0.
        mBatchUids = if (batchUserList.isNullOrEmpty()) "" else batchUserList.joinToString(",")
        Logger2.d("===mBatchUids $mBatchUids")
    }

    override fun getChatType(): String {
        return "ktv_chat"
    }

    override fun getSubUid(): Long {
        return 0L
    }

    override fun logGiftSend(giftId: Int, giftCount: Int, result: Int, reason: String?) {
        // Any exception while building or sending the event is caught and logged, so logging never
        // breaks the send flow.
        try {
            val params: MutableMap<String, Any?> = HashMap()
            params["result"] = result
            params["reason"] = reason.toString()

            params["gift_id"] = giftId
            params["gift_count"] = giftCount
            params["touid"] = showVipLimitDialog().uid
            params["userid"] = UserManager.getCurrentUserId().toString()
            params["balance"] = AppConfig.getBalance()
            // A null room turns into the literal string "null" here.
            params["to_sub_uid"] = roomProvider?.room?.creatorId.toString()
            params["work_type"] = 2
            val roomState = roomProvider?.logExtras
            roomState?.extraParams?.fillMap(params)
            EventLogger.getInstance().logEvent("party_room", "send", "gift", "", params)
            AppLogger.log("gift", params.toString())
        } catch (e: Exception) {
            Logger2.e("", e.localizedMessage)
        }

    }

    override fun getPageType(): Int {
        return 3
    }

    override fun getRechargeScene(): Int {
        return 4
    }

    override fun playGiftAnimation(giftPlayModel: GiftPlayModel) {
        // 有麦位视图时走普通播放，否则走实时播放
        if ((viewGroupMap?.size ?: 0) > 0) {
            giftAnimManager?.playGift(giftPlayModel)
        } else {
            giftAnimManager?.playRealtimeGift(giftPlayModel)
        }
    }

    override fun getExtraInfo(): String {
        return ""
    }

    override fun onGiftSelectionChanged(model: GiftInfoModel?) {
        super.onGiftSelectionChanged(model)
        seatCallback?.onGiftSend(model)
    }

    override fun showGiftPanel(): List<GiftUserInfo>? {
        val giftUserList = ArrayList<GiftUserInfo>()
        val list = seatCallback?.getSeatList()
        // Returns null when there is no seat list, but an empty list when every seat is
        // unoccupied.
        if (list.isNullOrEmpty()) {
            return null
        }
        // The index is the seat position, counted before empty seats are skipped, so each
        // GiftUserInfo keeps its real seat number.
        list.forEachIndexed { index, seatInfo ->
            if (seatInfo.userInfo != null) {
                val model = UserInfo.parseFromUserInfo(seatInfo.userInfo)
                giftUserList.add(GiftUserInfo(index, model))
            }
        }
        return giftUserList
    }

    private var giftMode: Int = 0
    override fun findRechargeConfig(mode: Int) {
        giftMode = mode
    }

    override fun isAllSeatGuestsMode(): Boolean {
        // True whenever any batch uid has been set, the same condition sendGift checks.
        return mBatchUids?.isNullOrEmpty()?.not() ?: false
    }

    override fun canSendGift(model: GiftInfoModel?): Boolean {
        if (model == null || model.isKtvRoomExpCard()) {
            // A missing room counts as level 0, so experience cards and null models are refused
            // until the room has a positive level.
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
            // The recipient list is rebuilt from batchId after the parent fills the model, so it
            // matches the comma-joined uids from getBatchId.
            it.batchUserList = OnlineUtils.parseUserModelList(it.batchId)
        }
    }


    interface SeatCallback {

        fun getSeatList(): List<SeatInfo>

        fun onGiftSend(model: GiftInfoModel?)

        fun onUserSelect(userModel: BaseUserModel)

    }

}
