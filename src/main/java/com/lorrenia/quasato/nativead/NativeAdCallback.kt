/*
 * Receives the holder when a load finishes; loadAd also calls it with a cached holder.
 */
package com.lorrenia.quasato.nativead

interface NativeAdCallback {
    fun onLoaded(result: NativeAdHolder)
}
