/*
 * Adapter for a list that mixes singer rows, sorted artist rows and letter rows; both clickable
 * row kinds report the tapped Artist through one ArtistSelectListener.
 */
package com.lorrenia.quasato.sing.labels

import com.quavarex.lego.LegoAdapter
import com.lorrenia.quasato.bean.Artist
import com.lorrenia.quasato.sing.adapter.ArtistSortItemBinder
import com.lorrenia.quasato.sing.adapter.LetterItemBinder
import com.lorrenia.quasato.sing.adapter.PopularSingerDelegate
import com.lorrenia.quasato.sing.adapter.SingerListDelegate

class ArtistListComponent : LegoAdapter() {

    /**
     * Read at each click rather than at registration, so it may be set or replaced after
     * construction; while it is null, taps are dropped.
     */
    var listener: ArtistSelectListener? = null

    init {
        register(SingerListDelegate(object : PopularSingerDelegate.SingerClickListener {
            override fun onSingerClick(artist: Artist) {
                listener?.onArtistSelected(artist)
            }
        }))
        register(ArtistSortItemBinder(object : ArtistSortItemBinder.ArtistClickListener {
            override fun onArtistClick(artist: Artist) {
                listener?.onArtistSelected(artist)
            }
        }))
        register(LetterItemBinder())

    }

    interface ArtistSelectListener {
        fun onArtistSelected(artist: Artist)
    }
}
