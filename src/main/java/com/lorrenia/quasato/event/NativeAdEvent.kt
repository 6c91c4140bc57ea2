/*
 * Pairs a NativeAdBean with a position readable but not writable outside.
 */
package com.lorrenia.quasato.event

import com.lorrenia.quasato.nativead.bean.NativeAdBean

/**
 * 广告事件
 *
 */
class NativeAdEvent(
    position: Int,
    private var data: NativeAdBean
) {

    var position: Int = position
        private set
}
