/*
 * Loads an artist list from the given url on an io thread and turns it into one flat list of view
 * rows. It also builds a map from each first-letter tag to the row where that tag's header sits,
 * then hands the tags, map and rows to the view. The flatMap step rebuilds the shared artists and
 * artistIndexMap fields on the single scheduler. doOnNext then copies both into local snapshots
 * for the subscriber, so the view receives copies rather than the live fields. An optional
 * hot-artist row always comes before the lettered sections.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.Artist
import com.lorrenia.quasato.sing.adapter.ArtistSortItemBinder
import com.lorrenia.quasato.sing.adapter.LetterItemBinder
import com.lorrenia.quasato.sing.adapter.SingerListDelegate
import com.lorrenia.quasato.sing.contract.SingerSortPresenter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

/**
 * 艺人分类列表Presenter
 */
class ArtistListPresenter(private val url: String) : SingerSortPresenter() {
    private val artists: ArrayList<Any> = ArrayList()
    private val artistIndexMap: HashMap<String, Int> = HashMap()
    override fun loadData() {
        // rows and indexMap are vars reassigned in doOnNext, so the subscriber's closure reads the
        // snapshot taken just before onData runs.
        var rows: ArrayList<Any> = ArrayList()
        var indexMap: HashMap<String, Int> = HashMap()
        val subscriber = object : ApiSubscriber<List<String>>() {
            override fun showError(code: Int, message: String?) {
                view?.showError(code, message)
            }

            override fun onFinish() {
                view?.showLoadingComplete()
            }

            override fun onNetworkError() {
                view?.showNetworkError()
            }

            // Letters are shown only for a non-null tag list, while rows alone decide between
            // items and the empty state, so a response with only a hot-artist row still shows
            // items.
            override fun onData(strings: List<String>?) {
                strings?.let {
                    view?.showLetters(strings, indexMap)
                }
                if (!rows.isEmpty()) {
                    view?.showItems(rows)
                } else {
                    view?.showEmpty()
                }
            }
        }
        val component = QuasaToApplication.getApplicationComponent()
        component.httpClient.api().getArtistList(url)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.single())
            .flatMap { artistList ->
                artists.clear()
                artistIndexMap.clear()
                artistList.hotArtistList?.let {
                    artists.add(SingerListDelegate.Model(it))
                }
                // buildSections sorts the artists and appends their sections after the hot row;
                // the tag list it emits becomes the subscriber's data.
                buildSections(artistList.artistList)
            }
            .doOnNext {
                rows = ArrayList(artists)
                indexMap = HashMap(artistIndexMap)
            }
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)

    }

    private fun sortArtists(artists: MutableList<Artist>?) {
        if (artists == null || artists.isEmpty()) {
            return
        }
        Collections.sort(artists)
    }

    private fun buildSections(artists: MutableList<Artist>): Observable<List<String>> {
        return Observable.just(artists)
            .map { list ->
                val tags: MutableList<String> = ArrayList()
                sortArtists(list)
                var lastTag: String? = null
                for (artist in list) {
                    val tag = artist.firstLetter
                    // A header is chosen when the tag differs case-insensitively from the previous
                    // artist's tag; for example, tags A, a, B give headers on the first A and on B
                    // only.
                    if (lastTag == null || !lastTag.equals(tag, ignoreCase = true)) {
                        artist.showTag = true
                        // containsKey is case-sensitive, so a tag that already has an entry (for
                        // example B, C, B after sorting) sets showTag but adds no second header
                        // row or index entry.
                        if (!artistIndexMap.containsKey(tag)) {
                            // The index is the position the header row is about to take; with a
                            // hot row at 0, the first header maps to 1.
                            artistIndexMap[tag] = this@ArtistListPresenter.artists.size
                            tags.add(tag)
                            this@ArtistListPresenter.artists.add(LetterItemBinder.Model(artist))
                        }
                        lastTag = tag
                    } else {
                        artist.showTag = false
                    }
                    // Every artist gets its own row after any header, so each map entry points at
                    // the header, one row above that tag's first artist.
                    this@ArtistListPresenter.artists.add(ArtistSortItemBinder.Model(artist))
                }
                tags
            }
    }

}
