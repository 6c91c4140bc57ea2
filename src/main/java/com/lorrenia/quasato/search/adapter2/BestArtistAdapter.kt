/*
 * Concrete artist adapter whose only job is newHolder: it inflates item_search_artist_best without
 * attaching it to parent and wraps it in an ArtistViewHolder, leaving binding, clicks and show
 * logging to BaseSearchArtistAdapter.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.ArtistViewHolder
import com.lorrenia.quasato.search.model.SearchBestArtistModel

class BestArtistAdapter(
    listener: BaseSearchArtistAdapter.OnArtistClickListener?,
    keyword: String?
) : BaseSearchArtistAdapter<ArtistViewHolder, SearchBestArtistModel>(listener, keyword) {

    override fun newHolder(parent: ViewGroup): ArtistViewHolder {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_artist_best, parent, false)
                .run(::ArtistViewHolder)
    }
}
