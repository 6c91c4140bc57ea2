/*
 * Callbacks that deliver a gift model to start playback and report when that gift's animation has
 * ended.
 */
package com.lorrenia.quasato.online.gift

import com.lorrenia.live.model.GiftPlayModel

/**
 * 接收礼物播放
 */
interface GiftPlayListener {
    fun onGiftPlay(model: GiftPlayModel)

    /**
     * 礼物动画结束
     */
    fun onAnimationEnd()
}
