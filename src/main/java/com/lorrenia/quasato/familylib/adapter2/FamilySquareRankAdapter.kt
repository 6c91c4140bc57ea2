/*
 * Shows one row per ranked family: the override that takes a parent inflates the row layout into a
 * RankViewHolder, and the override that takes a holder and a FamilyRankModel fills that holder.
 * Each fill loads the cover and level images, sets the name, label, member, experience and rank
 * texts, and sets a click handler. The click handler logs a click and then tells the listener. The
 * exposed flag on the model is the shared state that keeps the show event to one per model
 * instance. Both events carry the family id plus the page and source names from logParams.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.element.FamilyExperienceElement
import com.lorrenia.quasato.user.view.UserNameView

class FamilySquareRankAdapter(private val logParams: LogSource, private val interaction: OnRankActionListener) : d<FamilySquareRankAdapter.RankViewHolder, FamilySquareRankAdapter.FamilyRankModel>() {

    /**
     * Holds the values for one row. Only the experience fields, the label and exposed can change
     * after construction, and exposed starts out false.
     */
    class FamilyRankModel constructor(
        val id: String?,
        val coverUrl: String?,
        val levelIcon: String?,
        val name: String?,
        val memberCount: Int,
        val maxCount: Int,
        val rank: Int?,
        var freeExpLimit: Int,
        var freeExpValue: Int,
        var paidExpLimit: Int,
        var paidExpValue: Int,
        var familyLabel: FamilyInfoBean.FamilyLabel?,
        var exposed:Boolean = false
    ) {
        /**
         * Builds a model from a FamilyInfoBean: memberCount comes from totalCount, levelIcon is
         * null when the bean has no level, and exposed keeps its false default.
         */
        constructor(familyInfo: FamilyInfoBean) : this(
            familyInfo.id,
            familyInfo.coverUrl,
            familyInfo.level?.icon,
            familyInfo.name,
            familyInfo.totalCount,
            familyInfo.maxCount,
            familyInfo.rank,
            familyInfo.freeExpLimit,
            familyInfo.freeExpValue,
            familyInfo.paidExpLimit,
            familyInfo.paidExpValue,
            familyInfo.familyLabel
        )
    }

    interface OnRankActionListener {
        fun onFamilyClick(familyId: String?)
    }

    override fun a(holder: RankViewHolder, model: FamilyRankModel) {
        // One transform array serves both requests, so the gray fallback gets the same center crop
        // and 4 dp corners as the real cover.
        val transforms = arrayOf(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4.0f)))
        // Only a request for the gray color. It is passed below as both the error and the
        // thumbnail request and is never loaded on its own.
        val placeholder = ImageLoader2.with(holder.imgCover)
            .load(R.color.gray5)
            .transforms(*transforms)
        ImageLoader2.with(holder.imgCover)
            .load(model.coverUrl)
            .placeholder(R.color.gray5)
            .error(placeholder)
            .thumbnail(placeholder)
            .transforms(*transforms)
            .into(holder.imgCover)
        ImageLoader2.with(holder.imgLevel)
            .load(model.levelIcon)
            .into(holder.imgLevel)
        holder.txtTitle.setName(model.name)
        holder.txtTitle.setFamilyLabel(
            model.familyLabel?.type,
            model.familyLabel?.icon,
            model.familyLabel?.deeplink
        )
        holder.txtMember.text = ResourceUtils.getString(R.string.family_members_count, model.memberCount, model.maxCount)
        // Shows the total of both experience values; for example, a free value of 120 and a paid
        // value of 30 show 150.
        holder.txtExp.text = ResourceUtils.getString(R.string.family_square_rank_exp, model.freeExpValue + model.paidExpValue)
        // The paid limit and value go before the free ones, the reverse of the order the model
        // declares them in.
        holder.eleExp.setExperience(model.paidExpLimit, model.paidExpValue, model.freeExpLimit, model.freeExpValue)
        holder.txtRank.text = model.rank.toString()
        // The click is logged before the listener is called, and the listener gets the same id,
        // which may be null.
        holder.itemView.setOnClickListener {
            logClick(model.id)
            interaction.onFamilyClick(model.id)
        }
        // report the exposure only once per model
        if (!model.exposed) {
            // The flag is stored on the model, so filling the same instance again logs nothing,
            // but a new model built for the same family logs once more.
            model.exposed = true
            logShow(model.id)
        }
    }

    /**
     * Sends a show event with the family id under family_id and null as the second argument.
     */
    private fun logShow(familyId: String?) {
        val params = mapOf<String, Any?>(
            "family_id" to familyId
        )
        EventLogger.getInstance().show(
            logParams.getPageName(),
            null,
            logParams.getSourceName(),
            params
        )
    }

    /**
     * Sends a click event with the same parameters as logShow.
     */
    private fun logClick(familyId: String?) {
        val params = mapOf<String, Any?>(
            "family_id" to familyId
        )
        EventLogger.getInstance().click(
            logParams.getPageName(),
            null,
            logParams.getSourceName(),
            params
        )
    }

    /**
     * Each property gets its view by id from itemView through bindView.
     */
    class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover by bindView<ImageView>(R.id.img_cover)
        val imgLevel by bindView<ImageView>(R.id.img_level)
        val txtTitle by bindView<UserNameView>(R.id.txt_title)
        val txtMember by bindView<TextView>(R.id.txt_member)
        val txtExp by bindView<TextView>(R.id.txt_exp)
        val eleExp by bindView<FamilyExperienceElement>(R.id.ele_exp)
        val txtRank by bindView<TextView>(R.id.txt_rank)
    }

    override fun a(parent: ViewGroup): RankViewHolder {
        // attachToRoot is false, so the inflated row is returned on its own and is not added to
        // parent here.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_square_rank, parent, false)
        return RankViewHolder(view)
    }
}
