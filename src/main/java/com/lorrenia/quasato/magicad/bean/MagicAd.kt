package com.lorrenia.quasato.magicad.bean

/**
 * An ad placed in a list by the ad service; no ad is ever loaded here, so lists never get one.
 */
class MagicAd(@JvmField val adId: String? = null)
