/*
 * Binds a DuetItemModel into a history cell. It applies the model's start and end margins and
 * loads the cover image. Both the join label and the whole cell open urlJoin and log a just_duet
 * click with the item id and source.
 */
package com.lorrenia.quasato.activity.duet

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class DuetHistoryBinder(private val page: String, val source: String? = null) : d_2<DuetHistoryViewHolder, DuetItemModel>() {
    override fun a(parent: ViewGroup): DuetHistoryViewHolder {
        return DuetHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_duet_aggregate_history, parent, false))
    }

    override fun a(holder: DuetHistoryViewHolder, model: DuetItemModel) {
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).marginStart = model.marginStart
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = model.marginEnd

        ImageLoader2.with(holder.ivDuetCover)
                .load(model.image)
                .into(holder.ivDuetCover)
        // The join label and the cell share the same action, so a tap anywhere on the cell routes
        // and logs just once.
        holder.tvDuetJoin.setOnClickListener {
            UrlRouter.openUrl(holder.itemView.context, model.urlJoin)
            EventLogger.getInstance().logClick("just_duet", model.getItemId(), source, null)
        }
        holder.itemView.setOnClickListener {
            UrlRouter.openUrl(holder.itemView.context, model.urlJoin)
            EventLogger.getInstance().logClick("just_duet", model.getItemId(), source, null)
        }
    }
}
