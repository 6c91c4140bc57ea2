/*
 * Styles and binds a ranking header row whose holder carries three item views. At bind time the
 * delegate picks a background drawable, star icon and star text color from rankType, applies the
 * same three to all three item views, and then hands the holder and model to the holder's own
 * bind. A rankType outside the three handled strings skips styling entirely, including the default
 * empty string and null.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.ViewGroup
import com.quavarex.lego.ItemDelegate
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.model.FamilyRankBaseViewModel
import com.lorrenia.quasato.familylib.rank.FamilyRankViewHolder

class RankHeadBinder(
    private val rankType: String? = ""
) : ItemDelegate<RankHeadBinder.RankHeadModel, FamilyRankViewHolder>() {

    /**
     * Builds the holder through FamilyRankViewHolder.create with the parent group; no layout is
     * inflated here.
     */
    override fun a(parent: ViewGroup): FamilyRankViewHolder {
        return FamilyRankViewHolder.create(parent)
    }

    override fun a(holder: FamilyRankViewHolder, model: RankHeadModel) {
        // There is no else branch, so for an unmatched rankType nothing is set and a reused holder
        // keeps the background, icon and color from its previous bind.
        when (rankType) {
            "family_ranking_gifter" -> {
                holder.firstItemView.setHeaderBackground(R.drawable.bg_family_rank_head_gifters)
                holder.secondItemView.setHeaderBackground(R.drawable.bg_family_rank_head_gifters)
                holder.thirdItemView.setHeaderBackground(R.drawable.bg_family_rank_head_gifters)

                holder.firstItemView.setStarIcon(R.drawable.icon_star_light)
                holder.secondItemView.setStarIcon(R.drawable.icon_star_light)
                holder.thirdItemView.setStarIcon(R.drawable.icon_star_light)

                holder.firstItemView.setStarTvColor(R.color.common_text_color_pink)
                holder.secondItemView.setStarTvColor(R.color.common_text_color_pink)
                holder.thirdItemView.setStarTvColor(R.color.common_text_color_pink)
            }
            "family_ranking_star" -> {
                // This branch differs from the gifter branch only in the background drawable; the
                // icon and text color are the same light star and pink.
                holder.firstItemView.setHeaderBackground(R.drawable.bg_family_rank_head_stars)
                holder.secondItemView.setHeaderBackground(R.drawable.bg_family_rank_head_stars)
                holder.thirdItemView.setHeaderBackground(R.drawable.bg_family_rank_head_stars)

                holder.firstItemView.setStarIcon(R.drawable.icon_star_light)
                holder.secondItemView.setStarIcon(R.drawable.icon_star_light)
                holder.thirdItemView.setStarIcon(R.drawable.icon_star_light)

                holder.firstItemView.setStarTvColor(R.color.common_text_color_pink)
                holder.secondItemView.setStarTvColor(R.color.common_text_color_pink)
                holder.thirdItemView.setStarTvColor(R.color.common_text_color_pink)
            }
            "family_ranking_contributor" -> {
                // Only the contributor branch has its own star icon and color, the same pair
                // RankItemBinder uses for rows of this type.
                holder.firstItemView.setHeaderBackground(R.drawable.bg_family_rank_head_contributor)
                holder.secondItemView.setHeaderBackground(R.drawable.bg_family_rank_head_contributor)
                holder.thirdItemView.setHeaderBackground(R.drawable.bg_family_rank_head_contributor)

                holder.firstItemView.setStarIcon(R.drawable.ic_family_star_exp)
                holder.secondItemView.setStarIcon(R.drawable.ic_family_star_exp)
                holder.thirdItemView.setStarIcon(R.drawable.ic_family_star_exp)

                holder.firstItemView.setStarTvColor(R.color.rank_star_exp)
                holder.secondItemView.setStarTvColor(R.color.rank_star_exp)
                holder.thirdItemView.setStarTvColor(R.color.rank_star_exp)
            }
        }
        holder.bind(holder, model)
    }

    class RankHeadModel {
        /**
         * The key defaults to the string form of this instance's hashCode, which RankHeadModel
         * does not override, so each new model gets an identity-based key unless the caller
         * assigns one.
         */
        @JvmField
        var key: String = hashCode().toString()

        /**
         * Starts as an empty list, so a header bound before items are assigned still has a
         * non-null list.
         */
        @JvmField
        var items: List<FamilyRankBaseViewModel> = ArrayList()
    }
}
