/*
 * Network-specific loader that NativeAdManager calls with unit, page, callback and count.
 */
package com.lorrenia.quasato.nativead

import com.lorrenia.quasato.bean.AdItemBean

interface NativeAdLoader {
    fun load(adConfig: AdItemBean, page: String, callback: NativeAdCallback, count: Int)
}
