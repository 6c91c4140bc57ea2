package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * A row that tells the list is loading (more): a spinner and [Model.text].
 */
class LoadingItemComponent : d_2<LoadingItemComponent.ViewHolder, LoadingItemComponent.Model>() {

    class Model(@JvmField val text: String?)

    class ViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): ViewHolder = ViewHolder(inflateTextRow(parent, true))

    override fun a(holder: ViewHolder, model: Model) {
        holder.content.text = model.text
    }
}
