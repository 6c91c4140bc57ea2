/*
 * Contract for a rewarded ad tied to an AdConfigBean: prepare it with an Activity, query its
 * readiness and reward state, reset it, and release it.
 */
package com.lorrenia.quasato.rewarded

import android.app.Activity
import com.lorrenia.quasato.bean.AdConfigBean

interface RewardedAd {

    companion object {
    }

    fun prepare(activity: Activity)

    /**
     * 激励是否有效
     */
    fun isRewarded(): Boolean

    /**
     * 激励获取是否就绪
     */
    fun isAvailable(): Boolean

    val adConfig:AdConfigBean

    fun release()

    /**
     * 重置激励状态
     */
    fun reset()
}
