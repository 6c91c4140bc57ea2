/*
 * Holds the views of a VIP message row: a tips text, a guide button with its label, and a
 * reward-ad block with a title and content, all bound by id via bindView. It also carries a
 * mutable RewardedAd slot; binding code fills the views and manages the ad reference.
 */
package com.lorrenia.quasato.message.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.rewarded.RewardedAd

/**
 * vip 权益规则消息
 */
class VipRewardHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Nullable and mutable, so a RewardedAd can be attached to the holder and cleared; it stays
     * null until assigned.
     */
    var rewardedAd: RewardedAd? = null

    val  vipTips: TextView by bindView(R.id.tv_vip_tips)
    /**
     * A plain View for the button container; its label is the separate buttonGoText.
     */
    val buttonGo: View by bindView(R.id.cv_guide_btn)
    val buttonGoText: TextView by bindView(R.id.tv_guide_btn)
    val rewardAdLayout: View by bindView(R.id.ly_reward_ad)
    val rewardAdTitle: TextView by bindView(R.id.tv_reward_ad_title)
    val rewardAdContent: TextView by bindView(R.id.tv_reward_ad_content)
}
