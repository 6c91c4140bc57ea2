package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * A row of plain text (a note, a line of a list of notes).
 */
class TextComponent : d_2<TextComponent.TextViewHolder, TextComponent.Model>() {

    class Model(@JvmField val text: String?)

    class TextViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): TextViewHolder = TextViewHolder(inflateTextRow(parent, false))

    override fun a(holder: TextViewHolder, model: Model) {
        holder.content.text = model.text
    }
}
