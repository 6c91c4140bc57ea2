package com.lorrenia.common.component

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.quavarex.lego.d_2

/**
 * A divider between a list's sections: a band of the title's colour that shows the section's title
 * ([TitleComponent.TitleModel]).
 */
class DividerItemDelegate : d_2<TitleComponent.TitleViewHolder, TitleComponent.TitleModel>() {

    override fun a(parent: ViewGroup): TitleComponent.TitleViewHolder =
        TitleComponent.TitleViewHolder(inflateTextRow(parent, false))

    override fun a(holder: TitleComponent.TitleViewHolder, model: TitleComponent.TitleModel) {
        holder.content.text = model.title
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, model.backgroundColor))
        holder.itemView.setPadding(holder.itemView.paddingLeft, model.paddingTop, holder.itemView.paddingRight, model.paddingBottom)
    }
}
