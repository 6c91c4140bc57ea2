package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * The "loading more" row of a list: a spinner and [Model.text].
 */
class LoadMoreComponent : d_2<LoadMoreComponent.ViewHolder, LoadMoreComponent.Model>() {

    class Model(@JvmField val text: String?)

    class ViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): ViewHolder = ViewHolder(inflateTextRow(parent, true))

    override fun a(holder: ViewHolder, model: Model) {
        holder.content.text = model.text
    }
}
