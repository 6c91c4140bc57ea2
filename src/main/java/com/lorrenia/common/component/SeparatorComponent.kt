/*
 * Inflates the plain text row without a spinner and writes Model.text into it when bound.
 */
package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * A section subtitle row between the groups of a list.
 */
class SeparatorComponent : d_2<SeparatorComponent.SeparatorViewHolder, SeparatorComponent.Model>() {

    class Model(@JvmField val text: String?)

    class SeparatorViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): SeparatorViewHolder = SeparatorViewHolder(inflateTextRow(parent, false))

    override fun a(holder: SeparatorViewHolder, model: Model) {
        /**
         * A null text shows an empty line.
         */
        holder.content.text = model.text
    }
}
