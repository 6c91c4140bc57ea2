/*
 * Builds and binds guide cards in a list. Creating a holder inflates the layout and attaches click
 * listeners once. Binding stores the current model as a view tag on the invite and close views, so
 * those listeners act on whichever model the recycled holder shows now. Binding also reports
 * exposure to the optional listener, fills the texts from the model's guide card, and paints the
 * invite button from its colour string.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendGuideViewModel
import com.lorrenia.quasato.trend.holder.GuideHolder

class TrendGuideAdapter(val listener: GuideCardListener? = null) : ItemDelegate<TrendGuideViewModel, GuideHolder>() {

    override fun a(parent: ViewGroup): GuideHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_guide, parent, false)
        return GuideHolder(v).apply {
            txtInvite.setOnClickListener {
                // The model is read from the tag rather than captured, so after recycling the
                // click still goes to the currently bound model; if no model of this type is
                // tagged, the click is ignored.
                val model = it.getTag(R.id.key_model) as? TrendGuideViewModel ?: return@setOnClickListener
                listener?.onCardClick(it.context, adapterPosition, model.guideCard?.guideCardType)
            }
            ivClose.setOnClickListener {
                val model = it.getTag(R.id.key_model) as? TrendGuideViewModel ?: return@setOnClickListener
                listener?.onGuideDetailClick(model)
            }
        }
    }

    override fun a(holder: GuideHolder, model: TrendGuideViewModel) {
        // Exposure is reported on every bind, including repeated binds of the same model.
        listener?.onCardExposed(holder.adapterPosition, model.guideCard?.guideCardType)
        holder.txtInvite.setTag(R.id.key_model, model)
        holder.ivClose.setTag(R.id.key_model, model)
        // When guideCard is null only the tags change; title, message, button text and background
        // keep what the recycled holder showed before.
        model.guideCard?.let { guideCard ->
            holder.txtTitle.text = guideCard.title
            holder.txtMessage.text = guideCard.desc
            holder.txtInvite.text = guideCard.btnText
            try {
                // btnColor is stored without the hash, so "FF3366" becomes "#FF3366"; a null or
                // malformed value makes parseColor throw, and the catch falls back to the default
                // button background.
                val color = Color.parseColor("#${guideCard.btnColor}")
                val dip5 = ResourceUtils.dip2px(5)
                val background = GradientDrawable().apply {
                    setColor(color)
                    cornerRadius = dip5.toFloat()
                }
                holder.txtInvite.setBackground(background)
            } catch (ignore: Exception) {
                holder.txtInvite.setBackgroundResource(R.drawable.bg_invite_button_base_color)
            }
        }
    }

    interface GuideCardListener {
        fun onGuideDetailClick(model: TrendGuideViewModel)
        fun onCardClick(context: Context, position: Int, cardType: String?)
        fun onCardExposed(position: Int, cardType: String?)
    }
}
