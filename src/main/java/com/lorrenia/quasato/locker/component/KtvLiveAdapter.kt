/*
 * Shows LockerKtv items as list rows. One override inflates locker_item_ktv_live into a
 * KtvLiveViewHolder, and the other fills that holder's title, summary, type label and icon from
 * one item and sends row taps to the listener. The listener is looked up when a tap happens, not
 * when the row is bound, so it can be set or swapped after rows are shown. While it is null, taps
 * do nothing.
 */
package com.lorrenia.quasato.locker.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.locker.domain.model.LockerKtv

class KtvLiveAdapter(private val mContext: Context) : com.quavarex.lego.d_2<KtvLiveAdapter.KtvLiveViewHolder, LockerKtv>() {

    var listener: OnItemClickListener? = null

    /**
     * attachToRoot is false, so the container only supplies layout params; passing true would
     * attach the row and make inflate return the container instead of the row.
     */
    override fun a(container: ViewGroup) = KtvLiveViewHolder(LayoutInflater.from(container.context)
            .inflate(R.layout.locker_item_ktv_live, container, false))

    override fun a(viewHolder: KtvLiveViewHolder, data: LockerKtv) {
        viewHolder.tvTitle.setText(data.title)
        viewHolder.tvSummary.setText(data.text)
        viewHolder.tvType.setText(data.typeResId)
        // setBackgroundResource takes a resource id, so typeBgResId must name a drawable or color
        // resource; 0 removes the background.
        viewHolder.tvType.setBackgroundResource(data.typeBgResId)
        ImageLoader2.with(mContext)
                .load(data.icon)
                .placeholder(R.drawable.song_place_holder)
                .into(viewHolder.ivIcon)

        // A View holds one click listener, so each bind replaces the old one, and the lambda
        // captures this data item, so a recycled holder reports the item it was last bound to.
        viewHolder.itemView.setOnClickListener {
            listener?.onActionClick(data.actionUrl)
        }
    }

    class KtvLiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
        val tvType: TextView by bindView(R.id.tv_type)
    }

    /**
     * Receives the tapped item's actionUrl, which may be null.
     */
    interface OnItemClickListener {
        fun onActionClick(url:String?)
    }

}
