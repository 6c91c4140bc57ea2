/*
 * Inflates the plain text row without a spinner, and binding copies Model.text into its content
 * view.
 */
package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * A plain row of text (a section's title, say): [Model.text].
 */
class CommonItemComponent : d_2<CommonItemComponent.ViewHolder, CommonItemComponent.Model>() {

    class Model(@JvmField val text: String?)

    class ViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): ViewHolder = ViewHolder(inflateTextRow(parent, false))

    override fun a(holder: ViewHolder, model: Model) {
        /**
         * A null text leaves the line empty.
         */
        holder.content.text = model.text
    }
}
