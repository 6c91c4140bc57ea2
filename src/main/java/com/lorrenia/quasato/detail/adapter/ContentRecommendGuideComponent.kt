/*
 * Binds a guide card whose ok button sends the bound model to GuideClickListener. Each bind also
 * checks whether the card's vertical center is on screen. The first time it is, the model is
 * flagged as shown and the app-wide preference showedContentRecommendGuide is set to true.
 */
package com.lorrenia.quasato.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.bean.ContentRecommendGuideModel

class ContentRecommendGuideComponent : d_2<ContentRecommendGuideModel, ContentRecommendGuideComponent.GuideViewHolder>() {

    var listener: GuideClickListener? = null

    override fun a(parent: ViewGroup): GuideViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_recommend_guide, parent, false)
        return GuideViewHolder(view)
    }

    override fun a(holder: GuideViewHolder, containerModel: ContentRecommendGuideModel) {
        // Set again on every bind so a reused holder reports the model it now shows.
        holder.ok.setOnClickListener {
            listener?.onGuideClick(containerModel)
        }
        logExposure(containerModel, holder)
    }

    interface GuideClickListener {
        fun onGuideClick(model: ContentRecommendGuideModel)
    }

    // Marks the guide as shown once its vertical center lies inside the screen.
    private fun logExposure(model: ContentRecommendGuideModel, holder: GuideViewHolder) {
        if (model.isShowed) return
        val point = IntArray(2)
        holder.itemView.getLocationInWindow(point)
        val height = holder.itemView.measuredHeight
        // Only the vertical position counts here. Example: a top at 500 with height 400 has its
        // center at 700, which passes on any screen taller than 700.
        if (point[1] > 0
                    && point[1] + height / 2 < ScreenUtils2.getScreenHeight()) {
            AppPreferences.showedContentRecommendGuide = true
            model.isShowed = true
        }

    }

    class GuideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ok: View by bindView(R.id.ok)
    }


}
