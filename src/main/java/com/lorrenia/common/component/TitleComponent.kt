package com.lorrenia.common.component

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * A title row over a group of rows.
 */
class TitleComponent : d_2<TitleComponent.TitleViewHolder, TitleComponent.Model>() {

    class Model(@JvmField val title: String?)

    class TitleViewHolder(itemView: View) : TextRowHolder(itemView)

    override fun a(parent: ViewGroup): TitleViewHolder {
        val holder = TitleViewHolder(inflateTextRow(parent, false))
        holder.content.setTypeface(holder.content.typeface, Typeface.BOLD)
        return holder
    }

    override fun a(holder: TitleViewHolder, model: Model) {
        holder.content.text = model.title
    }
}
