package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * The row at the end of a list that has no more to load: [Model.text].
 */
class NoMoreDataComponent : d_2<NoMoreDataComponent.ViewHolder, NoMoreDataComponent.Model>() {

    /** The same row as the lists' footer (CommonFooterComponent) shows it, which the lists register. */
    class Model(text: String?) : CommonFooterComponent.NoMoreDataItem(text)

    class ViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): ViewHolder = ViewHolder(inflateTextRow(parent, false))

    override fun a(holder: ViewHolder, model: Model) {
        holder.content.text = model.text
    }
}
