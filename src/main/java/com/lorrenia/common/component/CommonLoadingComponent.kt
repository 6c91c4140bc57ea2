package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * The row shown in place of a list's first page while it loads: a spinner and [PlaceholderItem.text].
 */
class CommonLoadingComponent : d_2<CommonLoadingComponent.CommonLoadingViewHolder, CommonLoadingComponent.PlaceholderItem>() {

    class PlaceholderItem(@JvmField val text: String?) {
        @JvmField
        val id: String = "common_loading"
    }

    class CommonLoadingViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): CommonLoadingViewHolder = CommonLoadingViewHolder(inflateTextRow(parent, true))

    override fun a(holder: CommonLoadingViewHolder, model: PlaceholderItem) {
        holder.content.text = model.text
    }
}
