/*
 * Binds SearchBestHeaderViewModel to a BestHeaderViewHolder: the create override inflates
 * search_section_header without attaching it to parent, and the bind override only calls
 * holder.bind.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.BestHeaderViewHolder
import com.lorrenia.quasato.search.model.SearchBestHeaderViewModel

class BestHeaderAdapter : d_2<BestHeaderViewHolder, SearchBestHeaderViewModel>() {

    override fun a(holder: BestHeaderViewHolder, model: SearchBestHeaderViewModel) {
        holder.bind(model)
    }

    /**
     * Passing parent with attachToRoot false lets the inflated root take its layout params from
     * parent without being added to it.
     */
    override fun a(parent: ViewGroup): BestHeaderViewHolder {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.search_section_header, parent, false)
                .run { BestHeaderViewHolder(this) }
    }
}
