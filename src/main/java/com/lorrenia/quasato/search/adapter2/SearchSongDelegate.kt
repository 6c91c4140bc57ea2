/*
 * Adds only holder creation, inflating item_search_song into a SearchSongHolder; the listener,
 * keyword and sourceType go to BaseSearchSongAdapter unchanged.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.SearchSongHolder
import com.lorrenia.quasato.search.model.SearchSongModel

class SearchSongDelegate(onSongClickListener: BaseSearchSongAdapter.OnSongClickListener, keyword: String?, sourceType: Int) :
    BaseSearchSongAdapter<SearchSongHolder, SearchSongModel>(onSongClickListener, keyword, sourceType) {

    override fun newHolder(parent: ViewGroup): SearchSongHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_search_song, parent, false)
            .let { SearchSongHolder(it) }
    }
}
