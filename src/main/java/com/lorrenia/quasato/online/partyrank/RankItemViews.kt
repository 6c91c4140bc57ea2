package com.lorrenia.quasato.online.partyrank

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.view.taillight.TailLightManager
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.onlinelib.R
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.model.UserNameColorModel

/** What the party ranking's rows show of a ranked user. */
object RankItemViews {

    fun bindTailLight(user: UserModel, view: TailLightView, context: Context?) {
        view.setTailLights(TailLightManager.buildTailLights(user))
    }

    /** The name in the noble's colours (nameColors, when given), else red for a VIP, else colorRes. */
    fun bindUserName(view: LinearGradientTextView, name: String?, nameColors: UserNameColorModel?, isVip: Boolean, colorRes: Int) {
        view.text = name
        if (nameColors != null && !nameColors.baseColor.isNullOrEmpty() && !nameColors.lightColor.isNullOrEmpty()) {
            view.baseColor = Color.parseColor(nameColors.baseColor)
            view.lightColor = Color.parseColor(nameColors.lightColor)
            view.hasColorAnimation = true
        } else {
            view.hasColorAnimation = false
            view.setTextColor(ResourceUtils.getColor(if (isVip) R.color.record_msg_edit_red else colorRes))
        }
    }

    /** The user's score in the ranking (the stars received, or given). */
    fun bindStarCount(view: TextView, bean: PartyRankingList.RankUserBean, showType: String) {
        view.text = bean.score.toString()
    }
}
