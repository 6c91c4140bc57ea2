/*
 * Schedules one check, five minutes after the presenter is created, that fetches the type-1
 * recharge dialog config and shows the dialog if the room still allows it. A LiveLabel event on
 * RxBus cancels the pending check, and destroy cancels it too. The bus subscription and the
 * network request are both registered with addDisposable, so the parent's teardown disposes them.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Handler
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.recharge.RechargeHelper
import com.lorrenia.live.model.RechargeDialogConfig
import com.lorrenia.live.model.response.GetRechargeConfigResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.livelib.event.LiveLabel
import com.lorrenia.livelib.room.LiveRoomActivity
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 用于控制直播间的充值提示
 */
class RechargeTipPresenter(activity: Activity, liveRoomProxy: LiveRoomCallback) : LiveRoomPresenter(activity, liveRoomProxy) {

    /**
     * Handler() binds to the looper of the thread that creates the presenter, so the check runs on
     * that thread.
     */
    private val handler = Handler()
    private val rechargeTask = Runnable { loadRechargeConfig() }

    init {
        // 5 * 60 * 1000 = 300000 ms; the task is posted once and is not rescheduled.
        handler.postDelayed(rechargeTask, 5 * 60 * 1000L)

        RxBus.getDefault().toObservable(LiveLabel::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { cancelRechargeCheck() }.apply { addDisposable(this) }
    }


    private fun showRechargeDialog(rechargeTipBean: RechargeDialogConfig) {
        RechargeHelper.showDialog(activity, rechargeTipBean, 1)
    }

    private fun canShowRecharge(): Boolean {
        (activity as? LiveRoomActivity)?.let {
            if (!ActivityHelper.isActivityAlive(it)) {
                return false
            }
            if (!it.isRoomIdle()) {
                return false
            }
            return !UserManager.isGuest()
        }
        return false
    }

    private fun loadRechargeConfig() {
        object : ApiSubscriber<GetRechargeConfigResponse>() {
            /**
             * A missing type-1 config shows nothing. Errors are ignored.
             */
            override fun onSuccess(response: GetRechargeConfigResponse) {
                // Eligibility is checked when the response arrives, not when the check was
                // scheduled.
                response.getRechargeDialogConfig(1)?.let { rechargeTipBean ->
                    if (canShowRecharge()) {
                        showRechargeDialog(rechargeTipBean)
                    }
                }
            }

            override fun onFinish() {
            }

            override fun onNetworkError() {
            }

            override fun showError(code: Int, message: String) {
            }
        }.apply {
            HttpClient.API.getRechargeDialog(1)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(this)
            // Tracked so that destroy also cancels a request still in flight.
            addDisposable(this.disposable)
        }
    }

    override fun destroy() {
        // The parent disposes the subscriptions first, and then the pending task is removed from
        // the handler.
        super.destroy()
        cancelRechargeCheck()
    }

    private fun cancelRechargeCheck() {
        handler.removeCallbacks(rechargeTask)
    }
}
