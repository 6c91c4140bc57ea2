/*
 * Binds live-recommendation items by inflating the list layout into a holder that also receives
 * the listener. It reports exposure at most once per model object, then hands display to the
 * holder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.ItemDelegate
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel
import com.lorrenia.quasato.trend.holder.LiveRecommendHolder

class TrendLiveRecommendAdapter(private val listener: LiveRecommendListener? = null) : ItemDelegate<TrendLiveRecommendViewModel, LiveRecommendHolder>() {

    override fun a(parent: ViewGroup): LiveRecommendHolder {
        val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_trend_live_party_list, parent, false)
        return LiveRecommendHolder(v, listener)
    }

    override fun a(holder: LiveRecommendHolder, model: TrendLiveRecommendViewModel) {
        // The flag lives on the model, not the holder, so recycling or re-binding the same model
        // object never reports it again, while a new model object is reported once.
        if (!model.isShow) {
            model.isShow = true
            listener?.onLiveExposed(model.containerType,model.id)
        }
        holder.bind(model)
    }

    interface LiveRecommendListener {
        fun onLiveExposed(containerType: Int?,id: Long?)
        fun onLiveTagClick(itemType: String?, id: String?)
        fun onLiveItemClick(containerType: Int?,id: Long?)
    }
}
