/*
 * Supplies a row built only from the item_rank_sticky layout. Its model has no fields and binding
 * changes nothing, so every instance looks the same.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.ktvlib.R

class RankStickyAdapter : d_2<RankStickyAdapter.RankStickyViewHolder, RankStickyAdapter.RankStickyModel>() {
    /**
     * Nothing to bind, because RankStickyModel carries no data.
     */
    override fun a(viewHolder: RankStickyViewHolder, model: RankStickyModel) {
    }

    override fun a(viewGroup: ViewGroup): RankStickyViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_sticky, viewGroup, false)
        return RankStickyViewHolder(view)
    }

    class RankStickyModel

    class RankStickyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    }

}
