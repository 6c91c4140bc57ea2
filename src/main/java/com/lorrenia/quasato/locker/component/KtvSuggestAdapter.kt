/*
 * Shows a suggestion card built from a Model that pairs a header title with an optional
 * LockSuggest. One override inflates locker_ktv_live_suggest into a KtvSuggestViewHolder, and the
 * other binds the header, title, summary and icon and wires three tap targets to the listener. The
 * whole row and the join button both send actionUrl through onActionClick, while the header's more
 * label sends actionMoreUrl through onMoreClick. The listener is read at tap time, and taps are
 * ignored while it is null.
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

class KtvSuggestAdapter(private val mContext: Context) : com.quavarex.lego.d_2<KtvSuggestAdapter.KtvSuggestViewHolder, KtvSuggestAdapter.Model>() {

    var listener: OnSuggestActionListener? = null

    override fun a(container: ViewGroup) = KtvSuggestViewHolder(LayoutInflater.from(container.context)
            .inflate(R.layout.locker_ktv_live_suggest, container, false))

    override fun a(viewHolder: KtvSuggestViewHolder, model: Model) {
        viewHolder.tvHeadTitle.setText(model.headTitle)
        // With a null suggest, title and summary get null, which TextView shows as empty text.
        viewHolder.tvTitle.setText(model.suggest?.title)
        viewHolder.tvSummary.setText(model.suggest?.text)
        ImageLoader2.with(mContext)
                .load(model.suggest?.icon)
                .placeholder(R.drawable.song_place_holder)
                .into(viewHolder.ivIcon)
        // These lambdas capture model and read suggest only when tapped, so replacing
        // model.suggest after binding changes the URL sent, and a null suggest sends a null URL.
        viewHolder.itemView.setOnClickListener {
            listener?.onActionClick(model.suggest?.actionUrl)
        }
        // The join button has its own listener, so a tap on it is consumed there and reaches
        // onActionClick once, not a second time through the row.
        viewHolder.tvJoin.setOnClickListener {
            listener?.onActionClick(model.suggest?.actionUrl)
        }
        viewHolder.tvHeadMore.setOnClickListener {
            listener?.onMoreClick(model.suggest?.actionMoreUrl)
        }
    }

    class KtvSuggestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeadTitle: TextView by bindView(R.id.tv_head_title)
        val tvHeadMore: TextView by bindView(R.id.tv_head_more)
        val ivIcon: ImageView by bindView(R.id.iv_icon)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvSummary: TextView by bindView(R.id.tv_summary)
        val tvJoin: TextView by bindView(R.id.tv_join)
    }

    /**
     * The fields are var: changing them does not redraw a bound row until it is bound again.
     * Data-class equality compares both fields.
     */
    data class Model(
            var headTitle: String?,
            var suggest: LockSuggest?
    )

    /**
     * onActionClick serves both the row and the join button; onMoreClick serves only the header's
     * more label.
     */
    interface OnSuggestActionListener {
        fun onActionClick(url:String?)
        fun onMoreClick(url:String?)
    }

}
