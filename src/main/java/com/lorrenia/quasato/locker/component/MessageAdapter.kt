/*
 * Shows LockerMessage items as rows. One override inflates locker_item_message into a
 * MessageViewHolder, and the other sets the title, summary and unread text and loads the icon
 * cropped to a circle. Row taps send the item's actionUrl to the listener, which is read at tap
 * time; taps do nothing while it is null.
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
import com.lorrenia.quasato.locker.domain.model.LockerMessage

class MessageAdapter(private val mContext: Context) : com.quavarex.lego.d_2<MessageAdapter.MessageViewHolder, LockerMessage>() {

    var listener: OnMessageActionListener? = null

    override fun a(container: ViewGroup) = MessageViewHolder(LayoutInflater.from(container.context)
            .inflate(R.layout.locker_item_message, container, false))

    override fun a(viewHolder: MessageViewHolder, model: LockerMessage) {
        viewHolder.tvTitle.setText(model.title)
        viewHolder.tvSummary.setText(model.text)
        // unreadDescription is shown as given; no count is worked out here.
        viewHolder.tvCount.setText(model.unreadDescription)
        // CircleCrop crops the loaded bitmap to a circle, and dontAnimate turns off Glide's
        // fade-in, so a reused row swaps avatars without a transition.
        ImageLoader2.with(mContext)
                .load(model.icon)
                .placeholder(R.drawable.singer_place_holder)
                .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .dontAnimate()
                .into(viewHolder.ivIcon)

        // Each bind replaces the previous click listener, so a recycled holder reports the message
        // it was last bound to.
        viewHolder.itemView.setOnClickListener {
            listener?.onActionClick(model.actionUrl)
        }
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
        /**
         * Bound to the item's unreadDescription text.
         */
        val tvCount: TextView by bindView(R.id.tv_count)
    }

    interface OnMessageActionListener {
        fun onActionClick(url:String?)
    }

}
