/*
 * RecyclerView holder for the family rank header, which shows the top three users in three
 * FamilyRankTopUserHeadElement views. bindRanks takes the first three entries of the head model in
 * list order and fills one builder per slot. Each slot sets its profile click target and then
 * calls build.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familyinterface.FamilyRouter
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.RankHeadBinder
import com.lorrenia.quasato.familylib.element.FamilyRankTopUserHeadElement
import com.lorrenia.quasato.familylib.model.FamilyRankBaseViewModel
import com.lorrenia.quasato.user.model.BaseUserModel

class FamilyRankViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(holder: FamilyRankViewHolder, model: RankHeadBinder.RankHeadModel) {
        bindRanks(holder, model)
    }

    /**
     * For example, with two items the first and second slots get users. The third builder carries
     * only rank 3, and its view has no click listener. Items after the third are ignored.
     */
    private fun bindRanks(holder: FamilyRankViewHolder?, item: RankHeadBinder.RankHeadModel?) {
        holder ?: return
        item ?: return
        var first: FamilyRankBaseViewModel? = null
        var second: FamilyRankBaseViewModel? = null
        var third: FamilyRankBaseViewModel? = null
        item.items?.forEach {
            if (first == null) {
                first = it
            } else if (second == null) {
                second = it
            } else if (third == null) {
                third = it
            }
        }

        val firstBuilder = FamilyRankTopUserHeadElement.Builder(firstItemView)
                .setRank(1)
        // The listener is cleared before filling the slot, so a recycled header does not open a
        // previous user's profile when this slot has no user.
        firstItemView.setOnClickListener(null)

        first?.let {
            // A ranked entry without a user is handled like an empty slot: its builder keeps only
            // the rank.
            it.user?.let { user ->
                firstItemView.setOnClickListener { view ->
                    FamilyRouter.jumpToProfile(view.context, user.userID)
                }
                firstBuilder
                        .setAvatar(user.avatar)
                        .setPendantUrl(user.portraitPendantInfo?.url)
                        .setName(user.stageName)
                        .setScore(it.rankScore)
                        .setModel(it)
                        .setVerifiedType(user.verifiedInfo?.verifiedType)
                        .setPendantType(BaseUserModel.getPendantType(user))
                        .setPendantWebpUrl(BaseUserModel.getPendantWebpUrl(user, true))
            }
        }
        // build is called for every slot, whether or not a user was found.
        firstBuilder.build()


        val secondBuilder = FamilyRankTopUserHeadElement.Builder(secondItemView).setRank(2)

        secondItemView.setOnClickListener(null)

        second?.let {
            it.user?.let { user ->
                secondItemView.tag = user.userID
                secondItemView.setOnClickListener { view ->
                    FamilyRouter.jumpToProfile(view.context, user.userID)
                }
                secondBuilder
                        .setAvatar(user.avatar)
                        .setPendantUrl(user.portraitPendantInfo?.url)
                        .setName(user.stageName)
                        .setScore(it.rankScore)
                        .setModel(it)
                        .setVerifiedType(user.verifiedInfo?.verifiedType)
                        .setPendantType(BaseUserModel.getPendantType(user))
                        .setPendantWebpUrl(BaseUserModel.getPendantWebpUrl(user, true))
            }
        }
        secondBuilder.build()

        val thirdBuilder = FamilyRankTopUserHeadElement.Builder(thirdItemView).setRank(3)

        thirdItemView.setOnClickListener(null)

        third?.let {
            it.user?.let { user ->
                thirdItemView.tag = user.userID
                thirdItemView.setOnClickListener { view ->
                    FamilyRouter.jumpToProfile(view.context, user.userID)
                }
                thirdBuilder
                        .setAvatar(user.avatar)
                        .setPendantUrl(user.portraitPendantInfo?.url)
                        .setName(user.stageName)
                        .setScore(it.rankScore)
                        .setModel(it)
                        .setVerifiedType(user.verifiedInfo?.verifiedType)
                        .setPendantType(BaseUserModel.getPendantType(user))
                        .setPendantWebpUrl(BaseUserModel.getPendantWebpUrl(user, true))
            }
        }
        // build runs for the third slot just as it does for the first two, even when it is empty.
        thirdBuilder.build()
    }


    val firstItemView: FamilyRankTopUserHeadElement by bindView(R.id.rank_first_item)

    val secondItemView: FamilyRankTopUserHeadElement by bindView(R.id.rank_second_item)

    val thirdItemView: FamilyRankTopUserHeadElement by bindView(R.id.rank_third_item)

    companion object {
        // Inflates with attachToRoot false, since RecyclerView attaches item views itself. The
        // parent is still passed so the layout params are resolved.
        fun create(parent: ViewGroup): FamilyRankViewHolder =
                FamilyRankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_family_rank_head, parent, false))
    }

}
