/*
 * Supplies the artist row for search results: it passes listener and keyword to
 * BaseSearchArtistAdapter and only adds newHolder, which inflates item_search_aritst without
 * attaching it to the parent and wraps the view in an ArtistViewHolder.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.ArtistViewHolder
import com.lorrenia.quasato.search.model.SearchArtistModel

class SearchArtistAdapter(listener: BaseSearchArtistAdapter.OnArtistClickListener?, keyword: String?): BaseSearchArtistAdapter<ArtistViewHolder, SearchArtistModel>(listener, keyword) {
    override fun newHolder(parent: ViewGroup): ArtistViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_aritst, parent, false)
        return ArtistViewHolder(view)
    }

}
