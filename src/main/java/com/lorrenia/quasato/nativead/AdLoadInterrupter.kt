/*
 * Veto hook: NativeAdManager.loadAd starts nothing when isInterruptAdLoad returns true.
 */
package com.lorrenia.quasato.nativead

interface AdLoadInterrupter {
    fun isInterruptAdLoad(): Boolean
}
