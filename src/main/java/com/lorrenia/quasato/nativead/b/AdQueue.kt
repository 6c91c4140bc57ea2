/*
 * Hands out preloaded native ads in list order through a cursor. getAdBean returns the ad at index
 * and advances it; it returns null when the list is empty or every ad has been taken. markShown
 * moves the cursor back to 0, so the same ads are handed out again.
 */
package com.lorrenia.quasato.nativead.b

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.nativead.NativeAdHolder
import com.lorrenia.quasato.nativead.bean.NativeAdBean

class AdQueue : NativeAdHolder {

    private var index = 0
    private var ads = ArrayList<NativeAdBean>()

    //是否还有未显示的预加载广告
    override fun isShown() = (index < ads.size && ads.size > 0)

    override fun getAdBean(): NativeAdBean? {
        return if (isShown()) {
            Logger2.debug("NativeAd", "load ad index:$index")
            // Post-increment: with 2 ads, successive calls return ads[0], ads[1], then null.
            ads[index++]
        } else {
            null
        }
    }

    override fun getIndex(): Int {
        return index
    }

    override fun getSize(): Int {
        return ads.size
    }
    //重置广告显示下标
    override fun markShown() {
        index = 0
    }

    override fun setShowIndex(showIndex: Int) {
        ads.forEach {
            it.showIndex = showIndex
        }
    }

    override fun destroy() {
    }

}
