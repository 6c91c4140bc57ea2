package com.lorrenia.live.module.gift.repository

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.LiveGiftHelper
import com.lorrenia.live.config.AppConfig
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import io.reactivex.Observable

/**
 * Brings the gift tab's data up to date: the gift list when it is not loaded yet, then the
 * backpack (whose free gift counts the tab shows); its listener hears when the backpack came.
 */
object GiftListRepository {

    abstract class GiftListListener {
        abstract fun onCleared()

        abstract fun onBackpackUpdated(backpack: GiftBackpackResponse?)
    }

    class Holder internal constructor() {
        @Volatile
        private var listener: GiftListListener? = null

        @Volatile
        private var request: ModelCallback<GiftBackpackResponse>? = null

        fun setListener(listener: GiftListListener?) {
            this.listener = listener
        }

        /** Loads again, unless a load is on its way. */
        fun refresh() {
            if (request?.disposable?.isDisposed == false) {
                return
            }
            val callback = ModelCallback(object : ResponseCallback<GiftBackpackResponse>() {
                override fun onSuccess(response: GiftBackpackResponse?) {
                    AppConfig.holder.updateBackpack(response)
                    listener?.onBackpackUpdated(response)
                }

                override fun showError(errorCode: Int, errorMessage: String?) {
                    listener?.onBackpackUpdated(AppConfig.backpack)
                }
            })
            request = callback
            val giftList: Observable<Any> = if (LiveGiftCache.giftList == null) {
                LiveGiftHelper.giftListRequest().map { it }
            } else {
                Observable.just(Unit)
            }
            giftList.onErrorReturnItem(Unit)
                    .flatMap { HttpClient.API.getGiftRemaining() }
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(callback)
        }

        /** Drops a load on its way and tells the listener. */
        fun clear() {
            request?.dispose()
            request = null
            listener?.onCleared()
        }
    }

    private val holder = Holder()

    @JvmStatic
    fun getHolder(): Holder = holder
}
