package com.lorrenia.quasato.nativead

import com.lorrenia.framework.log.EventLogger

/**
 * Event logging of native ads: the outcome of a load and each ad's first impression.
 */
object NativeAdTracker {

    @JvmStatic
    fun track(page: String?, adUnitId: String?, result: String, showIndex: Int) {
        EventLogger.getInstance().logEvent("native_ad", "load", page, params(adUnitId, showIndex).apply { put("result", result) })
    }

    @JvmStatic
    fun trackImpression(page: String?, adUnitId: String?, showIndex: Int) {
        EventLogger.getInstance().logShow("native_ad", "impression", page, params(adUnitId, showIndex))
    }

    private fun params(adUnitId: String?, showIndex: Int) = hashMapOf<String, Any?>(
            "ad_unit_id" to adUnitId,
            "show_index" to showIndex)
}
