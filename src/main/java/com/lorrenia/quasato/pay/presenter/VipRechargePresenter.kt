/*
 * Loads the recharge product list through the inherited API with a single automatic retry, and
 * reports VIP purchase results from the inherited manager to the view. start installs the purchase
 * callback before connecting, so the results of that connection reach the view. retryCount links
 * loadRechargeInfo and retryLoad across repeated attempts.
 */
package com.lorrenia.quasato.pay.presenter

import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.bean.PurchaseBean
import com.lorrenia.quasato.bean.RechargeInfoBean
import com.lorrenia.quasato.purchase.GooglePayManager
import com.lorrenia.quasato.pay.PayContract
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class VipRechargePresenter : VipPayPresenter() {

    /**
     * Counts failed loads in the current cycle. It returns to zero after a success or after the
     * failure has been reported.
     */
    private var retryCount = 0

    override fun start() {
        view?.setLoading(true)
        mVipManager.callback = object : GooglePayManager.PurchaseCallback {
            // The success state is shown only when the response has a user flagged as VIP.
            // Otherwise nothing is shown and loading is left as it is.
            override fun onPurchaseSuccess(purchaseBean: PurchaseBean) {
                purchaseBean.user?.let {
                    if (it.isVip) {
                        view?.showState(PayContract.PayKeys.stateSuccess)
                    }
                }
            }

            // Only stops the loading indicator; no error state is shown.
            override fun onPurchaseError(errorMsg: String) {
                view?.setLoading(false)
            }

        }
        mVipManager.connect(true, true)
    }

    override fun onVipActivated() {
        view?.showState(PayContract.PayKeys.stateSuccess)
    }

    override fun loadRechargeInfo() {
        view?.setLoading(true)
        // The completion action clears loading only when the stream completes, not after an error.
        addDisposable(mApi
                .getProductList(vipRechargeType, inviteUserId)
                .map(Function<RechargeInfoBean, RechargeInfoBean> { model ->
                    fillPriceText(model)
                    model
                })
                .compose(RxCache.passThroughTransformer())
                .subscribe(Consumer { model ->
                    retryCount = 0
                    view?.showRechargeInfo(model)
                }, Consumer {
                    retryLoad()
                }, Action {
                    view?.setLoading(false)
                }))
    }

    // Retries once before reporting the failure.
    private fun retryLoad() {
        // Trace: the first failure finds 0, sets it to 1 and reloads. A second failure finds 1, so
        // it shows the error state, resets to 0 and logs vip_load_fail.
        if (retryCount > 0) {
            view?.showState(PayContract.PayKeys.stateError)
            retryCount = 0
            EventLogger.getInstance().logEvent(StateManager.getInstance().sessionId, StateManager.getInstance().countryCode, "vip_load_fail",
                    getLogParams())
        } else {
            retryCount++
            loadRechargeInfo()
        }
    }
}
