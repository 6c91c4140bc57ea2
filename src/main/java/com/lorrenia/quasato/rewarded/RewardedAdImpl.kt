/*
 * Implements RewardedAd for one ad config with two flags. isAvailable returns false, prepare and
 * release do nothing, and isRewarded reports the reward flag, which nothing in this class sets to
 * true.
 */
package com.lorrenia.quasato.rewarded

import android.app.Activity
import android.content.Context
import com.lorrenia.quasato.bean.AdConfigBean

class RewardedAdImpl(private val context: Context,
                     override val adConfig: AdConfigBean,
                     private val callback: RewardedAdCallback) : RewardedAd {

    private val tag = "RewardedAdImpl"
    private var rewarded = false //激励是否已经有效
    private var ready = false

    override fun isRewarded(): Boolean {
        return rewarded
    }

    override fun isAvailable(): Boolean {
       return false
    }


    override fun prepare(activity: Activity) {
    }

    override fun release() {
    }

    /**
     * Clears only readiness; the reward flag keeps its value.
     */
    override fun reset() {
        ready = false
    }
}
