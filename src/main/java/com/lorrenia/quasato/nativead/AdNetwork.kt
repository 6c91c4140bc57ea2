/*
 * Ad networks, each carrying the string that resolveAdType compares against a config's adType.
 */
package com.lorrenia.quasato.nativead

enum class AdNetwork(val adType: String) {
    GOOGLE("google"),
    FACEBOOK("facebook")
}
