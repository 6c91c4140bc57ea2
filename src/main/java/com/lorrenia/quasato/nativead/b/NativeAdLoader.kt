package com.lorrenia.quasato.nativead.b

import com.lorrenia.quasato.bean.AdItemBean
import com.lorrenia.quasato.nativead.NativeAdCallback
import com.lorrenia.quasato.nativead.NativeAdHolder

/**
 * 广告加载
 *
 */
class NativeAdLoader : com.lorrenia.quasato.nativead.NativeAdLoader {

    /**
     * Each loader owns its own AdQueue, reached only through the NativeAdHolder interface.
     */
    private var adQueue: NativeAdHolder = AdQueue()

    /**
     * No ad network's SDK is in this build (ads are not rebuilt), so a load finds no ads: the
     * caller gets this loader's queue, empty, at once.
     */
    override fun load(adConfigData: AdItemBean, page: String, callback: NativeAdCallback, index: Int) {
        callback.onLoaded(adQueue)
    }

    companion object {
    }
}
