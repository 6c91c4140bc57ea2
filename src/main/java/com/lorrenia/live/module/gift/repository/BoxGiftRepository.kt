package com.lorrenia.live.module.gift.repository

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.model.GiftBoxListResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback

/**
 * Loads the lucky boxes into [LiveGiftCache.giftBoxList] and tells its listener when they came or
 * failed.
 */
object BoxGiftRepository {

    abstract class BoxGiftListener {
        abstract fun onLoaded()

        abstract fun onFailed()
    }

    @Volatile
    private var listener: BoxGiftListener? = null

    @Volatile
    private var request: ModelCallback<GiftBoxListResponse>? = null

    fun setListener(listener: BoxGiftListener?) {
        this.listener = listener
    }

    /** Asks for the boxes again, unless a request is on its way. */
    fun refresh() {
        if (request?.disposable?.isDisposed == false) {
            return
        }
        val callback = ModelCallback(object : ResponseCallback<GiftBoxListResponse>() {
            override fun onSuccess(response: GiftBoxListResponse?) {
                response?.data?.let { LiveGiftCache.giftBoxList = it }
                listener?.onLoaded()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                listener?.onFailed()
            }
        })
        request = callback
        HttpClient.API.getGiftBoxInfo()
                .compose(RxCache.passThroughTransformer())
                .subscribe(callback)
    }
}
