/*
 * Handles repeated sends of one gift. Each click checks stock or balance locally, and queued
 * clicks go out together as one send request. An accepted click takes units from backpack stock
 * (counted in giftCounts) or deducts its price from the gold or silver balance in
 * AppConfig.holder. It then becomes a GiftPlayModel in pendingGifts and is reported to the
 * listener, and sendPendingGifts later sends the whole queue as one request. On success the
 * balances after deduction become the saved restore point; on failure the stock is restored and
 * the balances go back to that point and are refreshed from the server by updateUserGold.
 * Shortages and server errors open dialogs on the bound activity, and release cancels timers,
 * subscriptions and the AppConfig.holder registration.
 */
package com.lorrenia.quasato.online.gift

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseIntArray
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.recharge.RechargeHelper
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.model.RechargeDialogConfig
import com.lorrenia.live.model.response.GetRechargeConfigResponse
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.model.response.SendGiftResponse
import com.lorrenia.live.model.response.StatisticsAssetsResponse
import com.lorrenia.live.network.GiftRepository
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.event.GiftSentEvent
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.LoginEvent
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.UUID

/**
 * Construction already starts network requests and registers with AppConfig.holder, so each
 * instance needs a matching release.
 */
abstract class QuickGiftSender(activity: Activity?, listener: GiftPlayListener?, giftInfo: GiftInfoModel) {

    /**
     * Set to null by release; the dialog helpers and openChargePage check it before use.
     */
    var activity: Activity? = activity
        private set

    protected val giftInfo = giftInfo
    /**
     * Clicks accepted locally but not yet sent; while non-empty, balance and backpack responses do
     * not overwrite local values.
     */
    protected val pendingGifts = mutableListOf<GiftPlayModel>()

    private var listener: GiftPlayListener? = listener

    private val tag = "QuickSendGiftRepository"
    /**
     * Units of each gift id taken from stock since the last send result; reset to 0 for free gifts
     * by either send callback, and cleared by release.
     */
    private val giftCounts = SparseIntArray()
    private val mDispose: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Bound to the looper of the thread that constructs the sender; used only for delayed balance
     * retries and polls.
     */
    private val handler = Handler()
    /**
     * In milliseconds; onGiftClick refreshes the balance only when more than this has passed since
     * lastSendTime.
     */
    private val resendIntervalMillis = 3 * 1000
    /**
     * Start time of the most recent updateUserGold request; reset to 0 by release.
     */
    private var lastSendTime = 0L
    /**
     * Only the VIP limit dialog is stored here, so release dismisses just that one.
     */
    private var dialog: Dialog? = null
    private var retryCount = 0
    private val maxRetry = 3
    /**
     * Lets only one balance request run at a time; cleared on every outcome and by release.
     */
    private var statsRequesting = false
    // 弹窗配置
    private var rechargeConfig: GetRechargeConfigResponse? = null

    // 记录本次是否弹过金币/银币不足弹窗
    private var coinShortage = false
    private var silverShortage = false


    /**
     * Sent as extra request values; getExtraIds can be overridden, while getExtraTag is final and
     * returns an empty string.
     */
    open fun getExtraIds(): String = ""
    fun getExtraTag(): String = ""

    abstract fun getToSubUserId() : Long
    abstract fun getSingingId() : Long
    /**
     * Final and always false, so the last singingId argument in sendPendingGifts is always 0L.
     */
    fun isSingingGift() : Boolean = false

    // 充值弹窗类型，请求配置时与 8 按位或
    open fun getRechargeType(): Int = 0
    /**
     * result is 1 on success and 2 for a local balance shortage or server code 10900; other
     * failures give 3, 5, 6, 7 or 8 as mapped in sendPendingGifts.
     */
    protected abstract fun onSendResult(giftId: Int, count: Int, result: Int, message: String)

    //打点路径
    open fun getLogPage(): String = ""

    init {
        AppConfig.holder.register()
        // Send type 1 for paid gifts, 0 for free ones; type 2 is never set here, but
        // sendPendingGifts skips balance bookkeeping for it.
        giftInfo.setSend_type(if (!giftInfo.isFreeGift) 1 else 0)
        giftInfo.gift_num = AppConfig.holder.getGiftNum(giftInfo.gift_id)
        loadRechargeConfig()
        // A login refreshes the balance; the subscription is kept in mDispose so that release ends
        // it.
        addDisposable(UserManager.loginEvents().subscribe(object : Consumer<LoginEvent> {
            override fun accept(t: LoginEvent?) {
                onLogin(t as LoginEvent)
            }

            private fun onLogin(loginEvent: LoginEvent) {
                updateUserGold()
            }
        }))
        if (giftInfo.isFreeGift)
            loadFreeGiftBackpack()
        else
            updateUserGold()
    }

    // 点击送礼
    fun onGiftClick() {
        // With nothing queued or in flight, the local balances are reset to the last saved values. Deductions
        // made by sendGiftCheck are only committed by saveGold/saveSilver when a send succeeds.
        if (pendingGifts.isEmpty() && !AppConfig.holder.sending) {
            AppConfig.holder.setGoldBalance(AppConfig.holder.getPreviousGoldBalance())
            AppConfig.holder.setSilverBalance(AppConfig.holder.getPreviousSilverBalance())
        }
        val sent = sendGiftCheck()
        if (sent) {
            // A full-screen gift is sent on every accepted click; other gifts stay queued, and
            // only the listener and the click log are notified.
            if (!giftInfo.isFullScreenGift) {
                listener?.onAnimationEnd()
                recordClickLog(getLogPage(), "fast_gift_continue_btn");
            } else {
                // 点击后立即发送
                sendPendingGifts()
            }
        }
        // Runs whether or not the click was accepted; paid gifts only.
        if (System.currentTimeMillis() - lastSendTime > resendIntervalMillis) {
            if (!giftInfo.isFreeGift) {
                updateUserGold()
            }
        }
    }

    /**
     * Sends everything queued so far as one request; does nothing when the queue is empty.
     */
    fun flushGifts() {
        sendPendingGifts()
    }

    fun addDisposable(dispose: Disposable) {
        mDispose.add(dispose)
    }

    fun clearDisposables() {
        mDispose.clear()
    }

    private fun generateRequestId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Returns true only when the click is queued; count is the number of units for this click.
     */
    open fun sendGiftCheck(count: Int = 1): Boolean {
        // 没有VIP权限，无法赠送VIP礼物
        if (!UserManager.isVip() && giftInfo.isValidVipGift) {
            showVipGiftLimitDialog()
            return false
        }
        // SparseIntArray.get returns 0 for an unseen id. Example: gift_num 5, giftCounts 3, count
        // 1 gives giftNum 2, so the click uses stock, giftCounts becomes 4 and the backpack shows
        // 1.
        val giftNum = giftInfo.gift_num - this.giftCounts.get(giftInfo.gift_id)
        // 库存数量足够
        if (giftNum > 0 && count <= giftNum) {
            // 累计已使用的数量
            this.giftCounts.put(giftInfo.gift_id, this.giftCounts.get(giftInfo.gift_id) + count)
            // 扣除礼物储量
            AppConfig.holder.updateBackpackGiftNum(giftInfo.gift_id, (giftInfo.gift_num - this.giftCounts.get(giftInfo.gift_id)))
        } else {
            // Free gifts never fall back to coins: the stock is reported used up and a backpack
            // reload is requested.
            if (giftInfo.isFreeGift) {
                showToast(ResourceUtils.getString(R.string.stgift_guide_free_gift_useup))
                loadFreeGiftBackpack()
                return false
            }

            // Some stock is left but less than count, so the click is refused. Only when no stock
            // is left is the price charged instead.
            if (giftNum > 0) {
                showToast(ResourceUtils.getString(R.string.stgift_send_storage_less))
                return false
            }
            // 如果是钻石礼物，检测是否能够购买
            if (this.giftInfo.gold > 0) {
                // Example: count 3 at price 10 needs 30 gold. The deduction is local and becomes
                // the saved balance only after a successful send.
                val totalGold = count * this.giftInfo.getGiftPrice()
                if (AppConfig.holder.getGoldBalance() < totalGold) {
                    handleCoinShortage()
                    onSendResult(this.giftInfo.gift_id, count, 2, "2:余额不足")
                    return false
                } else {
                    AppConfig.holder.setGoldBalance(AppConfig.holder.getGoldBalance() - totalGold)
                }
                // 银币礼物。检测是否能够购买
            } else if (this.giftInfo.silver > 0) {
                val totalSilver = count * this.giftInfo.getGiftPrice()
                if (AppConfig.holder.getSilverBalance() < totalSilver) {
                    showSilverShortageDialog()
                    onSendResult(this.giftInfo.gift_id, count, 2, "2:余额不足")
                    return false
                } else {
                    AppConfig.holder.setSilverBalance(AppConfig.holder.getSilverBalance() - totalSilver)
                }
            }
        }
        // The same giftInfo object is shared by every queued entry, so later changes to its fields
        // affect all of them.
        val checkin = GiftPlayModel()
        checkin.gift = this.giftInfo
        checkin.count = count
        checkin.fromUser = UserManager.getCurrentUser()
        checkin.toUserId = getToUserId()
        checkin.workId = getWorkId()
        checkin.toUser = getToUser() as? UserModel
        checkin.toSubUserId = getToSubUserId()
        checkin.singingId = getSingingId()
        listener?.onGiftPlay(checkin)
        // The entry stays queued until sendPendingGifts runs, either at once for full-screen gifts
        // or through flushGifts.
        pendingGifts.add(checkin)
        return true
    }

    abstract fun getToUserId(): Long
    abstract fun getWorkId(): String
    abstract fun getToUser(): BaseUserModel
    abstract fun getSourceTag(): String
    abstract fun getSourceType(): Int
    abstract fun getPageName(): String

    /**
     * Queues one unit through the same checks as a click, without sending or calling
     * onAnimationEnd.
     */
    open fun tryQueueDefault(): Boolean {
        return sendGiftCheck()
    }

    // 合并待发送的礼物，一次请求发出
    protected open fun sendPendingGifts() {
        if (pendingGifts.isEmpty())
            return
        // Stays true until a callback clears it; while it is true, onGiftClick does not reset the
        // balances to the saved values.
        AppConfig.holder.sending = true
        val first = pendingGifts[0]
        // The request count is the queue size times the first entry's count, so all entries are
        // assumed to share that count; clicks use 1. Example: four queued clicks give total 4,
        // written back into first.
        val total = pendingGifts.size * first.count
        first.count = total
        val requestId = generateRequestId();

        ModelCallback(object : ResponseCallback<SendGiftResponse>() {
            override fun onSuccess(result: SendGiftResponse) {
                AppConfig.holder.sending = false
                // save the money
                if (first.gift.getSend_type() != 2) {
                    AppConfig.holder.setPreviousGoldBalance(AppConfig.holder.getGoldBalance())
                    AppConfig.holder.setPreviousSilverBalance(AppConfig.holder.getSilverBalance())

                    if (first.gift.isFreeGift) {
                        val iterator = LiveGiftCache.giftList.iterator()
                        while (iterator.hasNext()) {
                            val giftInfo = iterator.next()
                            if (giftInfo.gift_id == first.gift.gift_id) {
                                // The shared cached entry gets the stock left after this batch,
                                // and the counter restarts at 0. Example: gift_num 5 with 3 units
                                // sent leaves 2.
                                giftInfo.gift_num = (first.gift.gift_num) - this@QuickGiftSender.giftCounts.get(first.gift.gift_id)
                                giftCounts.put(first.gift.gift_id, 0)
                                break;
                            }
                        }
                    }


                }
                // Posted only on success, after the balances are saved.
                RxBus.getInstance().post(GiftSentEvent())
                onSendResult(first.gift.gift_id, total, 1, "success")
                // 快送打点
                val params = mutableMapOf<String, Any>()
                params["combo_count"] = total
                recordClickLog(getLogPage(), "fast_gift_ok", params)
            }

            override fun showError(code: Int, msg: String) {
                AppConfig.holder.sending = false
                if (first.gift.getSend_type() != 2) {
                    // giftInfo is the same object as first.gift; undoing the batch resets its
                    // counter to 0 and shows gift_num again in the backpack.
                    if (giftInfo.isFreeGift) {
                        giftCounts.put(first.gift.gift_id, 0)
                        AppConfig.holder.updateBackpackGiftNum(giftInfo.gift_id, giftInfo.gift_num)
                    } else {
                        AppConfig.holder.setGoldBalance(AppConfig.holder.getPreviousGoldBalance())
                        AppConfig.holder.setSilverBalance(AppConfig.holder.getPreviousSilverBalance())
                        updateUserGold()
                    }
                }
                showSendError(code, msg)
                // Maps server error codes to the onSendResult result. 10900 shares result 2 with
                // the local shortage check in sendGiftCheck, and any unlisted code gives 3.
                val result = when (code) {
                    11001 -> 7
                    11002 -> 8
                    10900 -> 2
                    10901 -> 5
                    10902 -> 6
                    else -> 3
                }
                onSendResult(first.gift.gift_id, total, result, "$code:$msg")
            }
        }).let { baseResponseCallback ->
            val singingId = if (isSingingGift()) first.singingId else 0L
            GiftRepository.sendGiftWithParams(
                first.toUserId,
                first.gift.gift_id,
                first.workId,
                total,
                requestId,
                getSourceTag(),
                getSourceType(),
                getPageName(),
                first.toSubUserId,
                first.singingId,
                first.gift.getSend_type(),
                first.gift.ids,
                getExtraIds(),
                getExtraTag(),
                first.gift.getGiftPrice(),
                singingId).compose<SendGiftResponse>(RxCache.passThroughTransformer<SendGiftResponse>()).subscribe(baseResponseCallback)
            // Kept so that clearDisposables or release can drop the callback.
            addDisposable(baseResponseCallback.disposable)
        }
        // Cleared right after the request starts; the callbacks hold their own first and total, so
        // clicks after this point start a new batch.
        pendingGifts.clear()
    }


    // 更新账户gold、silver
    fun updateUserGold(retry: Boolean = false) {
        // A call made while a request is pending is dropped, including the login-triggered
        // refresh.
        if (statsRequesting) return
        statsRequesting = true
        // onGiftClick compares against this to space out refreshes while clicking.
        lastSendTime = System.currentTimeMillis()
        val baseResponseCallback = ModelCallback(object : ResponseCallback<StatisticsAssetsResponse>() {
            override fun showError(code: Int, msg: String) {
                // Up to maxRetry retries 1500 ms apart, and the retried call uses the default
                // retry = false. The guard is cleared before posting, so the delayed call is not
                // dropped. After the third failed retry the counter resets, so a later call starts
                // fresh.
                if (retryCount < maxRetry) {
                    retryCount++
                    statsRequesting = false
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            updateUserGold()
                        }
                    }, 1500)
                } else {
                    retryCount = 0
                    statsRequesting = false
                }
            }

            override fun onSuccess(response: StatisticsAssetsResponse?) {
                if (response?.data != null) {
                    val tmpGold = AppConfig.holder.getGoldBalance()
                    val tmpSilver = AppConfig.holder.getSilverBalance()
                    // Server values replace local ones only when nothing is queued, so unsent
                    // deductions are not overwritten.
                    if (pendingGifts.isEmpty()) {
                        AppConfig.holder.setGoldBalance(response.data.current_gold)
                        AppConfig.holder.setSilverBalance(response.data.silver)
                    }
                    // With retry set, polling goes on every 1500 ms while either balance still
                    // equals its value from before this response. Example: gold changes from 100
                    // to 80 but silver stays the same, so polling continues.
                    if (retry && (AppConfig.holder.getSilverBalance() == tmpSilver || AppConfig.holder.getGoldBalance() == tmpGold)) {
                        statsRequesting = false
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                updateUserGold(retry)
                            }
                        }, 1500)
                    }
                }
                // Also reached after a poll is scheduled; the guard is clear in every case.
                retryCount = 0
                statsRequesting = false
            }
        })
        // The request itself goes through AppConfig.holder; only its disposable is tracked here.
        AppConfig.holder.addRequest(baseResponseCallback)
        addDisposable(baseResponseCallback.disposable)
    }

    // 展示礼物赠送错误
    fun showSendError(errorCode: Int, errorMessage: String) {
        var msg = errorMessage
        // Known codes get local text, 2018 and 11002 keep the server message, 11001 shows the VIP
        // dialog instead, and any other code gets a generic failure text.
        when (errorCode) {
            10900 -> msg = ResourceUtils.getString(R.string.not_enough_coins_please_recharge)
            10901 -> msg = ResourceUtils.getString(R.string.gift_send_limit_myself_tip)
            10902 -> msg = ResourceUtils.getString(R.string.gift_send_limit_over_amount_tip)
            10800 -> msg = ResourceUtils.getString(R.string.live_not_enough_silvers)
            2018, 11002 -> msg = msg
            11001 -> {
                showVipGiftLimitDialog()
                return
            }
            else -> msg = ResourceUtils.getString(R.string.gift_tips_gift_send_failed)
        }
        val finalMessage = msg
        // The dialog is built and shown on the main thread, so this method can be called from any
        // thread; the activity is checked again when the runnable runs.
        AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
            override fun run() {
                val d: Dialog? = DialogUtils.createDialog(activity, null, finalMessage, ResourceUtils.getString(R.string.OK), DismissListener)
                if (d != null && ActivityHelper.isActivityAlive(activity)) {
                    d.show()
                }
            }
        })
    }

    // 显示vip权限不足提示框
    private fun showVipGiftLimitDialog() {
        if (!ActivityHelper.isActivityAlive(activity)) {
            return
        }
        // Stored in the dialog field so release can dismiss it; the confirm button opens the VIP
        // recharge link and then dismisses.
        dialog = DialogUtils.createDialog(activity, "", ResourceUtils.getString(R.string.send_vip_gift_limit_tip_v1), ResourceUtils.getString(R.string.user_text_get_vip), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                // 打开VIP页面
                UrlRouter.openUrl(activity, DeepLinks.vipRechargeUrl)
                dialogInterface.dismiss()
            }
        }, ResourceUtils.getString(R.string.cancle), CancelDismissListener)
        dialog?.show()
    }

    private fun showCoinRechargeDialog() {
        if (ActivityHelper.isActivityDestroyed(activity))
            return
        // The recharge button opens the diamond page and logs the click; the cancel button's
        // listener does nothing.
        val rechargeDialog = DialogUtils.createDialog(activity, "", ResourceUtils.getString(R.string.not_enough_coins_please_recharge), ResourceUtils.getString(R.string.stgift_button_recharge), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                openChargePage()
                recordClickLog(getLogPage(), "fast_gift_charge_btn");
            }

        }, ResourceUtils.getString(R.string.cancle), EmptyClickListener)

        rechargeDialog?.show()
    }

    private fun showSilverShortageDialog() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return
        }
        // Set before the dialog is shown, so consumeRechargeFlag reports the shortage even if the
        // activity check passes but creation yields null.
        silverShortage = true
        // vocal_prepare、vocal_challenge 页面不提示跳转任务
        val dialog = when {
            // These two pages get a single OK button; other pages get a button that opens the
            // platform tasks link.
            TextUtils.equals(getPageName(), "vocal_prepare")
                    || TextUtils.equals(getPageName(), "vocal_challenge") ->
                DialogUtils.createDialog(activity, "", ResourceUtils.getString(R.string.live_not_enough_silvers), ResourceUtils.getString(R.string.OK), null)
            else ->
                DialogUtils.createDialog(activity, "", ResourceUtils.getString(R.string.live_not_enough_silvers), ResourceUtils.getString(R.string.stgift_button_finish_task), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        UrlRouter.openUrl(activity, "imy://platformtasks")
                    }
                }, ResourceUtils.getString(R.string.cancle), null)
        }
        dialog?.show()
    }

    private fun openChargePage() {
        activity?.let {
            // Source type 1 maps to key 4, 2 to key 5, and anything else to 1.
            val key = when (getSourceType()) {
                1 -> 4
                2 -> 5
                else -> 1
            }
            AppRouter.jumpToDiamonds(it, key)
        }
    }

    open fun release() {
        // Drops queued balance retries and polls before the subscriptions. After this, activity
        // and listener are null, so listener calls do nothing.
        handler.removeCallbacksAndMessages(null)
        clearDisposables()
        AppConfig.holder.unregister()
        this.activity = null
        listener = null
        pendingGifts.clear()
        this.giftCounts.clear()
        dialog?.dismiss()
        lastSendTime = 0
        statsRequesting = false
        retryCount = 0
        silverShortage = false
        coinShortage = false
    }

    private fun handleCoinShortage() {
        // Type 8 is the config requested by loadRechargeConfig; it is null if that load failed or
        // has not finished yet.
        val config = findRechargeConfig(8)
        coinShortage = true
        // The configured dialog is used only when a type 8 config exists and
        // RechargeHelper.isValid returns true. Otherwise the default dialog is shown.
        if (config != null && RechargeHelper.isConfigValid(config)) {
            RechargeHelper.showDialog(activity, config, 8)
        } else {
            // Developer-only toast, shown only when called on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper() && AppPreferences.developmentEnable) {
                showToast("礼物充值弹窗配置为空，展示默认金币不足弹窗")
            }
            showCoinRechargeDialog()
        }
        recordGiftLog(getLogPage(), "fast_gift_charge_show")
    }

    /**
     * 读取并清除本次弹窗标记
     */
    fun consumeRechargeFlag(): Boolean {
        // Read and clear: a second call returns false until another coin or silver shortage dialog
        // is triggered.
        val flag = coinShortage || silverShortage
        coinShortage = false
        silverShortage = false
        return flag
    }

    private fun findRechargeConfig(dialogType: Int): RechargeDialogConfig? {
        return rechargeConfig?.getRechargeDialogConfig(dialogType)
    }

    private fun loadRechargeConfig() {
        // Cleared first, so a coin shortage before the response arrives falls back to the default
        // dialog.
        rechargeConfig = null
        val observer = object : ApiSubscriber<GetRechargeConfigResponse>() {
            override fun onSuccess(response: GetRechargeConfigResponse) {
                rechargeConfig = response
            }

            // Failures are ignored and rechargeConfig stays null.
            override fun showError(code: Int, message: String) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }
        }
        // Example: getRechargeType 0 requests type 8, and 2 requests 10. This runs from init, so
        // an override is called before the subclass's own properties are initialised.
        HttpClient.API.getRechargeDialog(getRechargeType() or 8).compose(RxCache.passThroughTransformer()).subscribe(observer)
        addDisposable(observer.disposable)
    }

    fun recordGiftLog(page: String, obj: String) {
        val extra = mutableMapOf<String, Any>()
        extra["gift_id"] = giftInfo.gift_id
        EventLogger.getInstance().logEvent(page, obj, getPageName(), extra)
    }

    fun recordClickLog(page: String, obj: String, extra: Map<String, Any>? = null) {
        val params = mutableMapOf<String, Any>()
        extra?.let {
            params.putAll(it)
        }
        // Put after the caller's extras, so gift_id always comes from giftInfo.
        params["gift_id"] = giftInfo.gift_id
        EventLogger.getInstance().logEvent(page, obj, getPageName(), params)
    }


    /*
    * 重置免费礼物
    * */
    private fun loadFreeGiftBackpack() {
        if (!giftInfo.isFreeGift)
            return
        object : ResponseCallback<GiftBackpackResponse>() {
            override fun showError(code: Int, msg: String) {
            }

            override fun onSuccess(response: GiftBackpackResponse) {
                // The backpack is applied only when nothing is queued, so stock counted for unsent
                // clicks is not replaced mid-batch.
                if (pendingGifts.isEmpty()) {
                    AppConfig.holder.updateBackpack(response)
                    giftInfo.gift_num = AppConfig.holder.getGiftNum(giftInfo.gift_id)
                }
            }
        }

    }

    /**
     * Stateless shared listeners: DismissListener and CancelDismissListener both dismiss, while
     * EmptyClickListener does nothing.
     */
    private object DismissListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object EmptyClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    private object CancelDismissListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
