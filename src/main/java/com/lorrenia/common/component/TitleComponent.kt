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

    /**
     * A section title on a band of [backgroundColor] (a colour resource), with [paddingTop] and
     * [paddingBottom] pixels above and below it: [DividerItemDelegate] shows it.
     */
    class TitleModel(@JvmField val title: String?, @JvmField val backgroundColor: Int,
                     @JvmField val paddingTop: Int, @JvmField val paddingBottom: Int)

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
