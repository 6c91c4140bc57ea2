package com.lorrenia.live.module.gift.repository

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback

/**
 * Loads the user's backpack into [AppConfig.holder] and tells its listener.
 */
object BaggageGiftRepository {

    interface BackpackListener {
        fun onBackpackLoaded(backpack: GiftBackpackResponse)
    }

    @Volatile
    private var listener: BackpackListener? = null

    fun setListener(listener: BackpackListener?) {
        this.listener = listener
    }

    fun refresh() {
        HttpClient.API.getGiftRemaining()
                .compose(RxCache.passThroughTransformer())
                .subscribe(ModelCallback(object : ResponseCallback<GiftBackpackResponse>() {
                    override fun onSuccess(response: GiftBackpackResponse?) {
                        response ?: return
                        AppConfig.holder.updateBackpack(response)
                        listener?.onBackpackLoaded(response)
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                    }
                }))
    }
}
