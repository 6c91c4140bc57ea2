package com.lorrenia.live

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.live.model.response.GiftInfoResponse
import com.lorrenia.live.network.HttpClient
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import io.reactivex.Observable

/**
 * Loads the gift list into [LiveGiftCache] (its free gifts apart), once a page that shows gifts
 * starts.
 */
object LiveGiftHelper {

    private const val GIFT_LIST_VERSION = "2"

    @Volatile
    private var loading = false

    /** Loads the gift list unless it is loaded or on its way. */
    @JvmStatic
    fun init() {
        if (LiveGiftCache.giftList != null || loading) {
            return
        }
        loading = true
        giftListRequest()
                .compose(RxCache.passThroughTransformer())
                .subscribe(ModelCallback(object : ResponseCallback<GiftInfoResponse>() {
                    override fun onSuccess(response: GiftInfoResponse?) {
                        loading = false
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                        loading = false
                    }
                }))
    }

    /** Asks for the gift list; a good answer is stored in [LiveGiftCache] on its way. */
    internal fun giftListRequest(): Observable<GiftInfoResponse> {
        return HttpClient.API.getGiftInfo("all", "1", GIFT_LIST_VERSION)
                .doOnNext { response ->
                    val gifts = response.data?.gifts
                    if (response.dm_error == 0 && gifts != null) {
                        LiveGiftCache.giftList = gifts.toMutableList()
                        LiveGiftCache.freeGifts = gifts.filter { it.isFreeGift }.toMutableList()
                    }
                }
    }
}
