/*
 * Shows ranking explanation rows whose tap opens an alert dialog with the row's explanation text.
 * Each RankAboutModel copies its title and content from a FamilyRankAboutBean. bindRankAbout sets
 * the title and wires the tap to showRankAbout. The dialog title comes from the adapter's
 * rankType, so all rows of one adapter share it.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyRankAboutBean
import com.lorrenia.quasato.familylib.rank.FamilyAboutViewHolder
import com.lorrenia.quasato.general.utils.DialogUtils

/**
 * 了解排名
 */
class RankAboutAdapter(private val rankType: String? = "") : d_2<FamilyAboutViewHolder, RankAboutAdapter.RankAboutModel>() {
    override fun a(parent: ViewGroup): FamilyAboutViewHolder {
        return createRankAboutHolder(parent)
    }

    override fun a(holder: FamilyAboutViewHolder, model: RankAboutModel) {
        bindRankAbout(holder, model)
    }

    private fun bindRankAbout(holder: FamilyAboutViewHolder, model: RankAboutModel) {
        holder.vTitle.text = model.title
        holder.vAbout.setOnClickListener {
            showRankAbout(it.context, model.content)
        }
    }

    private fun showRankAbout(context: Context, content: String?) {
        // A null content shows no dialog, and an invalid activity context also stops here.
        content ?: return
        if (!ActivityHelper.checker.isActivityValid(context)) {
            return
        }
        // For example, rankType "family_ranking_gifter" gives the family_rank_gifters string. The
        // default "" or any other value gives a null title.
        val title = when(rankType){
            "family_ranking_star" -> ResourceUtils.getString(R.string.family_rank_stars)
            "family_ranking_contributor" -> ResourceUtils.getString(R.string.family_rank_contributors)
            "family_ranking_gifter" ->  ResourceUtils.getString(R.string.family_rank_gifters)
            else -> null
        }
        val dialog = DialogUtils.createAlertDialog(context, title, content, ResourceUtils.getString(R.string.trend_rising_got_it),
                DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        // The dialog is shown only when createAlertDialog returns one, and its single button just
        // dismisses it.
        dialog?.let {
            it.show()
        }
    }

    private fun createRankAboutHolder(parent: ViewGroup): FamilyAboutViewHolder {
        return FamilyAboutViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_rank_about_item, parent, false))
    }

    class RankAboutModel(rankAbout: FamilyRankAboutBean){
        var title: String? = hashCode().toString()
        var content: String? = null

        /**
         * Runs after the property initializers, so title always ends up as rankAbout.title, even
         * when that is null.
         */
        init {
            this.title = rankAbout.title
            this.content = rankAbout.content
        }
    }
}
