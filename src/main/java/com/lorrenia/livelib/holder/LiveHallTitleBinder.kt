/*
 * Shows a section title row and shows the spacer above the title on every row except the one at
 * adapter position 0.
 */
package com.lorrenia.livelib.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveCommentTitleBean
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder

class LiveHallTitleBinder : ItemViewBinder<LiveCommentTitleBean, LiveHallTitleBinder.TitleViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
        val contentView = inflater.inflate(R.layout.live_hall_item_title_layout, parent, false)
        return TitleViewHolder(contentView)
    }

    override fun bindItem(holder: TitleViewHolder, item: LiveCommentTitleBean) {
        holder.setTitle(item.getTitle())
        // Position 0 hides the spacer so the first title sits at the top; any other position,
        // including RecyclerView.NO_POSITION, shows it.
        holder.setTopMarginVisible(holder.getAdapterPosition() != 0)
    }

    class TitleViewHolder : RecyclerView.ViewHolder {

        private val tvTitle: TextView by bindView(R.id.item_title)
        /**
         * Spacer view whose visibility alone controls the gap above the title.
         */
        private val vTopMargin: View by bindView(R.id.item_top_margin)

        constructor(view: View) : super(view)

        fun setTitle(title: String) {
            tvTitle.text = title
        }

        fun setTopMarginVisible(visible: Boolean) {
            // GONE rather than INVISIBLE so the hidden spacer takes up no height.
            vTopMargin.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
