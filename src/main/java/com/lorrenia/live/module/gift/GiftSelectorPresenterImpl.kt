/*
 * Loads the gift panel's balance and banner and reports them to the attached GiftBalanceView.
 * loadBalance goes through a ModelCallback that is registered with AppConfig.holder and tracked as
 * a disposable. loadBanner subscribes to the banner API through a pass-through cache transformer.
 */
package com.lorrenia.live.module.gift

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.response.GiftBannerResponse
import com.lorrenia.live.model.response.StatisticsAssetsResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback

class GiftSelectorPresenterImpl : GiftSelectorPresenter(){
    override fun loadBalance() {
        // Skipped while the holder reports a load in progress, so this call does not update the
        // view.
        if (AppConfig.holder.isLoading()) {
            return
        }

        val responseModelReq = ModelCallback(object : ResponseCallback<StatisticsAssetsResponse>() {
            override fun onSuccess(response: StatisticsAssetsResponse?) {
                val assets = response?.data
                if (assets != null) {
                    // The values go into the holder first, and the view is given the holder's
                    // values, so it shows what was stored.
                    AppConfig.holder.setGold(assets.current_gold)
                    AppConfig.holder.setSilver(assets.silver)
                    view?.updateBalance(AppConfig.holder.gold(), AppConfig.holder.silver())
                } else {
                    // With no data, this shows the stored counts.
                    view?.updateBalance(AppConfig.holder.gold(), AppConfig.holder.silver())
                }
            }

            //保持上一次正确的数目
            override fun showError(errorCode: Int, msg: String) {
            }
        })

        // 缓存请求
        AppConfig.holder.addRequest(responseModelReq)

        addDisposable(responseModelReq.disposable)
    }

    override fun loadBanner(workTypeByPage: String, workId: String) {
        HttpClient.API.getGiftPanelBanner(workTypeByPage, workId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<GiftBannerResponse>() {
            override fun showError(code: Int, message: String) {

            }

            // A null response is ignored. A response with no banner passes null, which the view's
            // updateBanner then ignores.
            override fun onData(response: GiftBannerResponse?) {
                response?.let {
                    view?.updateBanner(it.bannerData)
                }
            }

            override fun onFinish() {

            }

            override fun onNetworkError() {
            }
        })
    }
}
