/*
 * Renders a DuetFeature as a list card: one override inflates item_duet_aggregate_now into an
 * AggregateNowHolder, and the other loads the cover image, sets the description and wires two
 * taps. The join button opens urlJoin and the rest of the card opens url. Each tap logs a
 * "just_duet" event tagged with subPage.
 */
package com.lorrenia.quasato.activity.duet

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.LegoComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class AggregateNowAdapter(private val page: String, val subPage: String? = null) : LegoComponent<AggregateNowHolder, DuetFeature>() {

    override fun a(parent: ViewGroup): AggregateNowHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_duet_aggregate_now, parent, false)
        return AggregateNowHolder(view)
    }

    override fun a(holder: AggregateNowHolder, model: DuetFeature) {
        holder.ivDuetCover.apply {
            ImageLoader2
                    .with(this)
                    .load(model.image)
                    .into(this)
        }
        // The join button has its own listener, so a tap on it runs this one rather than the
        // card-wide listener below.
        holder.tvDuetJoin.setOnClickListener {
            UrlRouter.openUrlForResult(holder.itemView.context, model.urlJoin)
            EventLogger.obtain().logEvent("just_duet", "feature_now_duet", subPage, null)
        }
        holder.itemView.setOnClickListener {
            UrlRouter.openUrlForResult(holder.itemView.context, model.url)
            EventLogger.obtain().logEvent("just_duet", "feature_now_card", subPage, null)
        }
        holder.tvDuetDesc.text = model.desc
    }
}
