/*
 * Routes danmu beans to three players, one each for normal, special and entrance animations, and
 * gives all three the same callback. Each play method forwards its bean to one player, and stopAll
 * stops all three in turn.
 */
package com.lorrenia.quasato.online.view.anim.danmu

import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean
import com.lorrenia.quasato.online.view.anim.danmu.play.PlayEnterAnim
import com.lorrenia.quasato.online.view.anim.danmu.play.PlayNormalDanMu
import com.lorrenia.quasato.online.view.anim.danmu.play.PlaySpecialDanMu

class DanMuPlayer(private val listener: DanMuCallback?) {

    private val specialPlay by lazy { PlaySpecialDanMu() }
    private val normalPlay by lazy { PlayNormalDanMu() }
    private val enterPlay by lazy { PlayEnterAnim() }

    /**
     * Touching the lazy players here creates all three as soon as the player is built.
     */
    init {
        specialPlay.setCallback(listener)
        normalPlay.setCallback(listener)
        enterPlay.setCallback(listener)
    }

    fun playNormal(anim: DanMuAnimBean?) {
        normalPlay.play(anim)
    }

    fun playSpecial(anim: DanMuAnimBean?) {
        specialPlay.play(anim)
    }

    fun playEnter(anim: DanMuAnimBean?) {
        enterPlay.play(anim)
    }

    fun stopAll() {
        normalPlay.stop()
        specialPlay.stop()
        enterPlay.stop()
    }


    interface DanMuCallback {
        /**
         * 创建view
         *
         * @param type 动画类型
         * @param bean DanMuAnimBean
         */
        fun onDanMuEvent(type: Int, bean: DanMuAnimBean?)
    }
}
