/*
 * Binds section-title rows: one override inflates item_section into a holder, the other copies the
 * model's title into it.
 */
package com.lorrenia.quasato.connect.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class SectionBinder : d_2<SectionBinder.SectionViewHolder, SectionBinder.Model>() {

    /**
     * Inflates without attaching to the parent, leaving the list to add the row.
     */
    override fun a(viewGroup: ViewGroup): SectionViewHolder =
            SectionViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_section, viewGroup, false))

    override fun a(holder: SectionViewHolder, model: Model) {
        holder.tvTitle.text = model.title
    }

    /**
     * title is mutable, but a change shows only when the row is bound again.
     */
    data class Model(
            @JvmField var title: String
    )

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView by bindView(R.id.tv_title)
    }

}
