/*
 * Loads the guardian for the current room and posts bids for it. Results go into the shared
 * KtvRoomState and to the view. Every request's disposable is collected so stop() can cancel it. A
 * successful bid adds the current user as a guardian with the returned star light, lowers the
 * cached gold balance by the bid cost and logs an "angel_pay" event. That event carries a numeric
 * result that BiddingObserver sets from whichever callback ran.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.BiddingContract
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.live.config.AppConfig
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.BiddingBean
import com.lorrenia.quasato.online.bean.BiddingResponseBean
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.CompositeDisposable

class PartyGuardianPresenter(
        private val view: BiddingContract.Presenter,
        private val mKTVDataManager: KtvRoomState
) : BiddingContract.View2 {

    private val logTag = "PartyGuardianPresenter"

    private val httpClient: KtvHttpClient by lazy { KtvHttpClient.instance }
    private val disposables = CompositeDisposable()

    override fun start() {
        refreshBidding()
    }

    override fun stop() {
        disposables.clear()
    }

    /**
     * With no current room no request is made; loaded stays false unless data arrives, so onFinish
     * hides the guardian view after errors.
     */
    override fun refreshBidding() {
            getCurrentRoom()?.let { room ->
                val observer = object : ApiSubscriber<GuardianBean>() {
                    private var loaded = false

                    override fun onData(model: GuardianBean) {
                        mKTVDataManager.addGuardian(model)
                        view.showGuardian(model)
                        loaded = true
                    }

                    override fun showError(code: Int, message: String?) {
                        Logger2.log(logTag, "onApiError $code, $message")
                    }

                    override fun onFinish() {
                        view.setGuardianVisible(loaded)
                    }

                    override fun onNetworkError() {
                        Logger2.log(logTag, "onNetError")
                    }
                }
                httpClient
                        .api
                        .getKtvRoomGuardian(room.id)
                        .compose(RxCache.passThroughTransformer())
                        .subscribeWith(observer)
                // Adding the disposable lets stop() cancel a request that is still running.
                disposables.add(observer.disposable)
            }
    }

    private fun getCurrentRoom(): RoomBean? {
            return mKTVDataManager.room
    }

    /**
     * Despite its name, this sends the bid request; as with refreshBidding, nothing happens
     * without a current room.
     */
    override fun showBidding(bean: BiddingBean) {
            getCurrentRoom()?.let { room ->
                val observer = BiddingObserver(room, bean)
                httpClient
                        .api
                        .postKtvRoomBidding(room.id, bean)
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(observer)
                disposables.add(observer.disposable)
            }
    }

    /**
     * Merges a GuardianBean whose only angel is the current user, carrying the given light, into
     * the room state; without a logged-in user nothing is added.
     */
    fun sendStarLight(light: Float){
        UserManager.instance.getCurrentUser()?.let { user ->
            val mate = GuardianBean.UserBean(user)
            val message = GuardianBean().apply {
                this.starLight = light
                this.angels = arrayOf(mate)
            }
            mKTVDataManager.addGuardian(message)
        }
    }

    inner class BiddingObserver(
            private val bean: RoomBean,
            private val bidding: BiddingBean
    ) : ApiSubscriber<BiddingResponseBean>() {

        /**
         * 0 means no outcome or an unmapped error code, 1 means success, 2 to 4 are mapped API
         * codes and 5 means a network error.
         */
        private var result = 0

        override fun onData(model: BiddingResponseBean?) {
            // A null response or null starLight counts as 0f.
            val light: Float = model?.starLight?:0f
            sendStarLight(light)
            // 更新余额
            AppConfig.holder.setGoldBalance((AppConfig.holder.getGoldBalance() - bidding.cost).toLong())
            result = 1
        }

        override fun onFinish() {
            // The guardian view is shown only when onData marked the bid a success.
            view.setGuardianVisible(result == 1)

            val angels = mKTVDataManager.guardian?.angels
            // Reads the shared state after any merge from sendStarLight, so after a success the
            // user's own entry is included if it is valid.
            val status = if (angels?.any { mate -> mate.valid } == true) 1 else 0
            val params = mapOf(
                    "room_id" to bean.id,
                    "room_index" to bean.index,
                    "result" to result,
                    "price" to bidding.cost,
                    "status" to status
            )
            EventLogger.getInstance().logEvent("angel", "angel_pay", null, params)
        }

        override fun showError(code: Int, message: String?) {
            // The view gets the raw code before it is mapped to a result; for example, 600003 is
            // logged as result 2.
            view.bid(code)
            result = when (code) {
                600002 -> 3
                600003 -> 2
                600004 -> 4
                else -> 0
            }
            Logger2.log(logTag, "onApiError $code, $message")
        }

        override fun onNetworkError() {
            // A network failure is logged with its own result value, apart from API errors.
            result = 5
            Logger2.log(logTag, "onNetError")
        }
    }

}
