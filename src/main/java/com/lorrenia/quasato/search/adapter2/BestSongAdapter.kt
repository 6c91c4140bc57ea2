/*
 * Concrete song adapter that only chooses the row layout: newHolder inflates item_search_song_best
 * without attaching it to parent and wraps it in a SearchSongHolder, leaving binding, clicks and
 * logging to BaseSearchSongAdapter.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.SearchSongHolder
import com.lorrenia.quasato.search.model.SearchBestSongModel

class BestSongAdapter(
    listener: BaseSearchSongAdapter.OnSongClickListener,
    keyword: String?,
    sourceType: Int
) : BaseSearchSongAdapter<SearchSongHolder, SearchBestSongModel>(listener, keyword, sourceType) {

    override fun newHolder(parent: ViewGroup): SearchSongHolder {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_song_best, parent, false)
                .run(::SearchSongHolder)
    }
}
