/*
 * Loads native ads and caches one holder per "adUnitId:page" key. A single global flag allows only
 * one network load at a time; other new requests are dropped with no callback. While a key's
 * request is in flight, further callers for that key are queued and all notified when it
 * completes. A cached holder is reused: it receives the caller's showIndex, is marked shown and is
 * returned at once. removeAd destroys the holder and drops the queue, so a result that arrives
 * afterwards is destroyed instead of cached.
 */
package com.lorrenia.quasato.nativead

import android.text.TextUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.bean.AdConfigBean
import com.lorrenia.quasato.bean.AdItemBean
import com.lorrenia.quasato.ad.AdConfigCache
import com.lorrenia.quasato.nativead.b.NativeAdLoader as GoogleNativeAdLoader
import java.util.LinkedList

object NativeAdManager {
    private var loading = false
    private val adCache = HashMap<String, NativeAdHolder>()
    private val pendingCallbacks = HashMap<String, PendingCallbacks>()

    /**
     * FACEBOOK yields no loader, so loadAd returns without loading; GOOGLE needs Google services
     * to be available.
     */
    private fun getAdLoader(adType: AdNetwork): NativeAdLoader? {
        var loader: NativeAdLoader? = null
        when (adType) {
            AdNetwork.FACEBOOK -> {
            }
            AdNetwork.GOOGLE -> {
                if (!DeviceUtils.isGoogleServiceAvailable()) {
                    return loader
                }
                loader = GoogleNativeAdLoader()
            }
        }
        return loader
    }

    fun loadAd(
        adConfig: AdItemBean,
        page: String,
        adType: AdNetwork,
        callback: NativeAdCallback?,
        count: Int,
        adLoadInterrupt: AdLoadInterrupter
    ) {
        if (adLoadInterrupt.isInterruptAdLoad()) {
            return
        }
        val adUnitId = adConfig.getId() ?: ""
        val key = makeKey(adUnitId, page)
        val adHolderCache = adCache[key]
        // The pending entry is not removed on success, so this branch handles both an in-flight
        // request and a finished one whose holder is already cached.
        if (pendingCallbacks[key] != null) { //有联网请求
            Logger2.log("NativeAd", "load ads key:$key,重复请求")
            if (adHolderCache == null) {
                if (callback != null) {
                    // push adds to the front of the list, so the forEach on completion notifies
                    // the latest caller first.
                    pendingCallbacks[key]?.callbacks?.push(callback)
                }
            } else {
                adHolderCache.setShowIndex(adConfig.showIndex)
                adHolderCache.markShown()
                Logger2.log("NativeAd", "load ads key:$key,使用缓存;size:${adHolderCache.getSize()},index:${adHolderCache.getIndex()}")
                callback?.onLoaded(adHolderCache)
            }
            return
        }
        if (adHolderCache == null) {
            // The flag is global, so a load for another key also blocks this one; the request is
            // dropped and callback never fires.
            if (loading) {
                Logger2.log("NativeAd", "load ads key:$key,已有广告请求")
                return
            }
            // With no loader, neither loading nor a pending entry is set, so later calls are not
            // blocked.
            val loader = getAdLoader(adType) ?: return
            loading = true
            Logger2.log("NativeAd", "load ads key:$key,新的广告请求")
            val pendingCallbacks = PendingCallbacks()
            if (callback != null) {
                pendingCallbacks.callbacks.push(callback)
            }
            this.pendingCallbacks[key] = pendingCallbacks
            loader.load(adConfig, page, object : NativeAdCallback {
                override fun onLoaded(result: NativeAdHolder) {
                    // An identity check: if removeAd or another request has replaced this entry,
                    // the result is unwanted, so it is destroyed and the flag released.
                    if (this@NativeAdManager.pendingCallbacks[key] !== pendingCallbacks) {
                        result.destroy()
                        loading = false
                        return
                    }
                    adCache[key] = result
                    this@NativeAdManager.pendingCallbacks[key]?.callbacks?.forEach { it.onLoaded(result) }
                    loading = false
                    // Tracked only on this success path, not on cache hits.
                    NativeAdTracker.track(page, adUnitId, "success", adConfig.showIndex)
                }
            }, count)
        } else {
            adHolderCache.setShowIndex(adConfig.showIndex)
            adHolderCache.markShown()
            Logger2.log("NativeAd", "load ads key:$key,使用缓存;size:${adHolderCache.getSize()},index:${adHolderCache.getIndex()}")
            callback?.onLoaded(adHolderCache)
        }
    }

    /**
     * For example, unit "u1" on page "search" gives the key "u1:search".
     */
    private fun makeKey(adUnitId: String, page: String) = "$adUnitId:$page"

    fun removeAd(adUnitID: String, page: String) {
        val key = makeKey(adUnitID, page)
        adCache[key]?.destroy()
        adCache.remove(key)
        pendingCallbacks[key]?.callbacks?.clear()
        // With the entry gone, an in-flight load for this key fails the identity check and
        // destroys its result.
        pendingCallbacks.remove(key)
    }

    fun findAdConfig(key: String): AdConfigBean? {
        val configs = AdConfigCache.getAdConfigs() ?: return null
        // Returns the first config whose place equals the key; TextUtils.equals also accepts
        // nulls.
        return configs.find { TextUtils.equals(it.place, key) }
    }

    fun resolveAdType(adConfig: AdConfigBean): AdNetwork {
        // Any adType other than "facebook", null included, resolves to GOOGLE.
        return if (adConfig.adType == AdNetwork.FACEBOOK.adType) AdNetwork.FACEBOOK else AdNetwork.GOOGLE
    }

    /**
     * Read-only view of the global flag, which NativeAdInserter checks to defer its requests.
     */
    val isLoading: Boolean
        get() = loading

    class PendingCallbacks {
        val callbacks: LinkedList<NativeAdCallback> = LinkedList()
    }

}
