/*
 * Shows a blank gap. spacerRow makes a full-width view of height 0, and binding sets its height to
 * SpacerItem.height.
 */
package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2

/**
 * A blank row of [SpacerItem.height] pixels between a list's sections.
 */
class CommonSpacerComponent : d_2<CommonSpacerComponent.CommonSpacerViewHolder, CommonSpacerComponent.SpacerItem>() {

    class SpacerItem(@JvmField val height: Int) {
        @JvmField
        val id: String = "common_spacer"
    }

    class CommonSpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun a(parent: ViewGroup): CommonSpacerViewHolder = CommonSpacerViewHolder(spacerRow(parent))

    override fun a(holder: CommonSpacerViewHolder, model: SpacerItem) {
        /**
         * Setting the params again makes the view lay out anew. A recycled row therefore takes the
         * new item's height, so 24 replaces an earlier 8.
         */
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply { height = model.height }
    }
}
