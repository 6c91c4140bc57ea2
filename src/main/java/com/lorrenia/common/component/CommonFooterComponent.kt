package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * The row at the end of a list that has loaded all its pages: [NoMoreDataItem.text] ("no more").
 */
class CommonFooterComponent : d_2<CommonFooterComponent.CommonFooterViewHolder, CommonFooterComponent.NoMoreDataItem>() {

    open class NoMoreDataItem(@JvmField val text: String?) {
        @JvmField
        val id: String = "common_no_more_data"
    }

    class CommonFooterViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): CommonFooterViewHolder = CommonFooterViewHolder(inflateTextRow(parent, false))

    override fun a(holder: CommonFooterViewHolder, model: NoMoreDataItem) {
        holder.content.text = model.text
    }
}
