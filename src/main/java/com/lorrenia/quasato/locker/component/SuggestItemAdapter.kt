/*
 * Shows a suggestion row from a Model holding a header title and an optional LockSuggest, inflated
 * from locker_item_suggest into a SuggestItemViewHolder. Binding fills the header, title, summary
 * and icon and wires two tap targets. A tap on the row sends actionUrl through onActionClick, and
 * a tap on the header's more label sends actionMoreUrl through onMoreClick. Both read the listener
 * and the model's suggest at tap time.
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
import com.lorrenia.quasato.locker.domain.model.LockSuggest

class SuggestItemAdapter(private val mContext: Context) : com.quavarex.lego.d_2<SuggestItemAdapter.SuggestItemViewHolder, SuggestItemAdapter.Model>() {

    var listener: OnSuggestItemActionListener? = null

    override fun a(container: ViewGroup) = SuggestItemViewHolder(LayoutInflater.from(container.context)
            .inflate(R.layout.locker_item_suggest, container, false))

    override fun a(viewHolder: SuggestItemViewHolder, model: Model) {
        viewHolder.tvHeadTitle.setText(model.headTitle)
        // A null suggest leaves title and summary as empty text, because setText receives null.
        viewHolder.tvTitle.setText(model.suggest?.title)
        viewHolder.tvSummary.setText(model.suggest?.text)
        ImageLoader2.with(mContext)
                .load(model.suggest?.icon)
                .placeholder(R.drawable.song_place_holder)
                .into(viewHolder.ivIcon)
        // The lambda captures model rather than the URL, so with suggest set to null before the
        // tap, onActionClick receives null.
        viewHolder.itemView.setOnClickListener {
            listener?.onActionClick(model.suggest?.actionUrl)
        }
        // The more label has its own listener, so tapping it triggers onMoreClick only, not the
        // row's onActionClick.
        viewHolder.tvHeadMore.setOnClickListener {
            listener?.onMoreClick(model.suggest?.actionMoreUrl)
        }
    }

    class SuggestItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeadTitle: TextView by bindView(R.id.tv_head_title)
        val tvHeadMore: TextView by bindView(R.id.tv_head_more)
        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
    }

    /**
     * Mutable pair of header text and suggestion; edits show only after the row is bound again.
     */
    data class Model(
            var headTitle: String?,
            var suggest: LockSuggest?
    )

    /**
     * Both callbacks may receive null when the model has no suggestion or the URL is missing.
     */
    interface OnSuggestItemActionListener {
        fun onActionClick(url:String?)
        fun onMoreClick(url:String?)
    }

}
