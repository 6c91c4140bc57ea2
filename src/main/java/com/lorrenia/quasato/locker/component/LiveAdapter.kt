/*
 * Shows LockerLive items in rows that reuse the locker_item_ktv_live layout, binding title,
 * summary, a type label with its own background, and an icon. Each row tap is passed to the
 * listener, which is read at tap time and may be null. Because the layout is shared with
 * KtvLiveAdapter, it must keep iv_icon, tv_title, tv_summary and tv_type for both adapters.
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
import com.lorrenia.quasato.locker.domain.model.LockerLive

class LiveAdapter(private val mContext: Context) : com.quavarex.lego.d_2<LiveAdapter.LiveViewHolder, LockerLive>() {

    var listener: OnLiveActionListener? = null

    override fun a(container: ViewGroup) = LiveViewHolder(LayoutInflater.from(container.context)
            .inflate(R.layout.locker_item_ktv_live, container, false))

    override fun a(viewHolder: LiveViewHolder, data: LockerLive) {
        viewHolder.tvTitle.setText(data.title)
        viewHolder.tvSummary.setText(data.text)
        // setText and setBackgroundResource here take the type label's text and background from
        // the item on every bind, so recycled rows never keep a previous item's label.
        viewHolder.tvType.setText(data.typeResId)
        viewHolder.tvType.setBackgroundResource(data.typeBgResId)
        ImageLoader2.with(mContext)
                .load(data.icon)
                .placeholder(R.drawable.song_place_holder)
                .into(viewHolder.ivIcon)

        // Each bind replaces the row's click listener, and the captured data is the item last
        // bound to this holder.
        viewHolder.itemView.setOnClickListener {
            listener?.onActionClick(data.actionUrl)
        }
    }

    class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
        val tvType: TextView by bindView(R.id.tv_type)
    }

    /**
     * url is the item's actionUrl, passed through unchanged and possibly null.
     */
    interface OnLiveActionListener {
        fun onActionClick(url:String?)
    }

}
