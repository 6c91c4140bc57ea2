package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * The "loading more" row at the end of a list that loads page by page: a spinner and [LoadMoreItem.text].
 */
class CommonHeaderComponent : d_2<CommonHeaderComponent.CommonHeaderViewHolder, CommonHeaderComponent.LoadMoreItem>() {

    class LoadMoreItem(@JvmField val text: String?) {
        @JvmField
        val id: String = "common_load_more"
    }

    class CommonHeaderViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): CommonHeaderViewHolder = CommonHeaderViewHolder(inflateTextRow(parent, true))

    override fun a(holder: CommonHeaderViewHolder, model: LoadMoreItem) {
        holder.content.text = model.text
    }
}
