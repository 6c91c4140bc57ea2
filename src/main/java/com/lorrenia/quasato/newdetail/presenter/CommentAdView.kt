/*
 * List view contract that can also receive one native ad, possibly null.
 */
package com.lorrenia.quasato.newdetail.presenter

import com.lorrenia.quasato.general.list.ListView
import com.lorrenia.quasato.nativead.bean.NativeAdBean

interface CommentAdView : ListView {
    fun showNativeAd(ad: NativeAdBean?)
}
