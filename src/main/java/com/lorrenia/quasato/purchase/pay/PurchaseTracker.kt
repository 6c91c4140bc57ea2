/*
 * Reports a completed purchase to AppsFlyer as an in-app purchase event with revenue, content
 * type, content id and currency; coinsType and vipType are the content type labels. Any exception
 * while building or sending the event is printed and swallowed, so callers never see a failure.
 */
package com.lorrenia.quasato.purchase.pay

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.lorrenia.framework.App

object PurchaseTracker {
    val coinsType = "coins"
    val vipType = "vip"

    fun trackPurchase(contentType: String, revenue: Double, contentId: String, currency: String) {
        try {
            val eventValues = HashMap<String, Any>()
            eventValues.put(AFInAppEventParameterName.REVENUE, revenue)
            eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType)
            eventValues.put(AFInAppEventParameterName.CONTENT_ID, contentId)
            eventValues.put(AFInAppEventParameterName.CURRENCY, currency)
            AppsFlyerLib.getInstance()
                    .trackEvent(App.INSTANCE.applicationContext, AFInAppEventType.PURCHASE, eventValues)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
