/*
 * Binds one ordinary ranking row. It inflates layout_rank_item_normal, lets RankUserViewHolder
 * fill the row from the model, makes the row open the ranked user's profile, and then themes the
 * star count and icon from rankType. RankItemModel fills itself from a FamilyRankUserBean.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familyinterface.FamilyRouter
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyRankUserBean
import com.lorrenia.quasato.familylib.model.FamilyRankBaseViewModel
import com.lorrenia.quasato.familylib.rank.RankUserViewHolder

class RankItemBinder(
        private val rankType: String? = ""
) : ItemDelegate<RankItemBinder.RankItemModel, RankUserViewHolder>() {

    override fun a(parent: ViewGroup): RankUserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_rank_item_normal, parent, false)
        return RankUserViewHolder(view)
    }

    override fun a(holder: RankUserViewHolder, model: RankItemModel) {
        holder.bind(holder, model)
        // The listener is replaced on every bind, so a recycled row opens the profile of the model
        // it now shows; a null user passes a null userID.
        holder.itemView.setOnClickListener {
            FamilyRouter.jumpToProfile(it.context, model.user?.userID)
        }

        // Because of the else branch, every bind sets both color and icon, and an unknown, empty
        // or null rankType gets the pink light star.
        when (rankType) {
            "family_ranking_contributor" -> {
                holder.starNumTv.setTextColor(ResourceUtils.getColor(R.color.rank_star_exp))
                holder.startIv.setImageResource(R.drawable.ic_family_star_exp)
            }
            else -> {
                holder.starNumTv.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
                holder.startIv.setImageResource(R.drawable.icon_star_light)
            }
        }
    }

    class RankItemModel : FamilyRankBaseViewModel() {
        @JvmField
        var key: String = hashCode().toString()

        /**
         * Copies user, rank and rankScore onto this instance and returns the same object, so
         * RankItemModel().toModel(bean) works in one expression.
         */
        override fun toModel(rankUserBean: FamilyRankUserBean): RankItemModel {
            this.user = rankUserBean.user
            this.rank = rankUserBean.rank
            this.rankScore = rankUserBean.rankScore
            return this
        }
    }
}
