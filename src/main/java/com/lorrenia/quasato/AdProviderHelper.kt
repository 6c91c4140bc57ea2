/*
 * Picks and reports rewarded ads by placement name. A placement is looked up in AdConfigCache, and
 * its network type decides whether the device can show it. Only "google" configs are ever
 * supported, and only when Google services are present and the OS is not API 21 to 23.
 * createAdProvider applies the same test before it builds a RewardedAdImpl. The report methods
 * send the ad unit id and custom data of a shown or clicked ad to EventLogger.
 */
package com.lorrenia.quasato

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.quasato.bean.AdConfigBean
import com.lorrenia.quasato.ad.AdConfigCache
import com.lorrenia.quasato.rewarded.RewardedAd
import com.lorrenia.quasato.rewarded.RewardedAdCallback
import com.lorrenia.quasato.rewarded.RewardedAdImpl

object AdProviderHelper {

    fun init(ctx: Context) {

    }

    /**
     * Linear scan that returns the first config whose place matches; null when the cache is null
     * or empty, or when nothing matches.
     */
    fun findAdConfig(place: String): AdConfigBean? {
        val list = AdConfigCache.getAdConfigs()
        if (list != null && list.isNotEmpty()) {
            for (item in list) {
                if (TextUtils.equals(item.place, place)) {
                    return item
                }
            }
        }

        return null
    }

    fun isPlaceAdSupported(place: String?): Boolean {
        if (TextUtils.isEmpty(place)) {
            return false
        }
        // isEmpty has already ruled out null, but Kotlin cannot infer that from TextUtils, hence
        // the !!.
        val adConfig = findAdConfig(place!!) ?: return false

        // Only "google" can yield true; "facebook" and every other type are reported unsupported.
        return when (adConfig.adType) {
            "google" -> isGoogleAdSupported()
            "facebook" -> false
            else -> false
        }
    }

    /**
     * Returns null instead of throwing for unsupported types, so callers must null-check; the ad
     * is built on the App.INSTANCE context.
     */
    fun createAdProvider(adConfigBean: AdConfigBean, callback: RewardedAdCallback): RewardedAd? {
        return when (adConfigBean.adType) {
            "google" -> if (isGoogleAdSupported()) RewardedAdImpl(App.INSTANCE, adConfigBean, callback) else null
            "facebook" -> null
            else -> null
        }
    }

    fun reportAdShow(advProvider: RewardedAd, page: String) {
        // Capacity 2 for the two entries; both values are null when the provider has no adConfig.
        val hashMap = HashMap<String, Any?>(2)
        hashMap["key"] = advProvider.adConfig?.adUnitId
        hashMap["index"] = advProvider.adConfig?.customData
        EventLogger.getInstance().logShow(page, "ad_show", "", hashMap)
    }

    fun reportAdClick(advProvider: RewardedAd, page: String) {
        val hashMap = HashMap<String, Any?>(2)
        hashMap["key"] = advProvider.adConfig?.adUnitId
        hashMap["index"] = advProvider.adConfig?.customData
        EventLogger.getInstance().logClick(page, "ad_click", "", hashMap)
    }

    private fun isGoogleAdSupported(): Boolean {
        // Example: API 24 with Google services gives true, while API 23 gives false even with
        // services present.
        return DeviceUtils.isGoogleServiceAvailable() && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.M
    }
}
