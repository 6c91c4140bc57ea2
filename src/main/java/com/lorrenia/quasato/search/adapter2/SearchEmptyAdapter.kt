/*
 * Shows the no-results row for search: the a overload that takes a parent inflates
 * item_search_result_no_content into a BlankViewHolder. The bind overload does nothing, so the row
 * reads no field of SearchAllEmptyViewModel.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.BlankViewHolder
import com.lorrenia.quasato.search.model.SearchAllEmptyViewModel

class SearchEmptyAdapter : d_2<BlankViewHolder, SearchAllEmptyViewModel>() {

    override fun a(holder: BlankViewHolder, model: SearchAllEmptyViewModel) {

    }

    override fun a(parent: ViewGroup): BlankViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_no_content, parent, false)
        return BlankViewHolder(view)
    }

}
