/*
 * Inflates search_all_section_footer into a FooterViewHolder and binds a SearchFooterViewModel by
 * passing it directly to the holder.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.FooterViewHolder
import com.lorrenia.quasato.search.model.SearchFooterViewModel
import com.quavarex.lego.LegoComponent

class SearchFooterDelegate : LegoComponent<FooterViewHolder, SearchFooterViewModel>() {
    override fun a(holder: FooterViewHolder, model: SearchFooterViewModel) {
        holder.bind(model)
    }

    override fun a(parent: ViewGroup): FooterViewHolder {
        // attachToRoot is false so the parent attaches the view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.search_all_section_footer, parent, false)
        return FooterViewHolder(itemView)
    }

}
