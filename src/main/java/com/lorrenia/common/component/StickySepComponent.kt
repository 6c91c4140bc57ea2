package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.R
import com.quavarex.lego.d_2

/**
 * A section subtitle row that stays pinned over its section while the section is on top (its
 * view type is given to the list's sticky header container, see
 * [com.lorrenia.common.sticky.StickyHeaderBuilder]); opaque so that the rows pass under it.
 */
class StickySepComponent : d_2<StickySepComponent.StickySepViewHolder, StickySepComponent.Model>() {

    class Model(@JvmField val text: String?)

    class StickySepViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): StickySepViewHolder {
        val row = inflateTextRow(parent, false)
        row.setBackgroundResource(R.color.common_sticky_header_bg)
        return StickySepViewHolder(row)
    }

    override fun a(holder: StickySepViewHolder, model: Model) {
        holder.content.text = model.text
    }
}
