/*
 * One loaded native ad result, exposing its bean, count, shown state and cleanup to
 * NativeAdManager and NativeAdInserter.
 */
package com.lorrenia.quasato.nativead

import com.lorrenia.quasato.nativead.bean.NativeAdBean

interface NativeAdHolder {
    fun getIndex(): Int
    fun getSize(): Int
    fun getAdBean(): NativeAdBean?
    fun isShown(): Boolean
    fun markShown()
    fun setShowIndex(showIndex: Int)
    fun destroy()
}
