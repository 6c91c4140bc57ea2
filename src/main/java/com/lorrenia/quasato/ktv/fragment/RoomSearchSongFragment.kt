/*
 * Shows a party room's song search results and drives a KtvSearchPresenter, which answers through
 * the KtvSearchView methods below. onViewCreated reads the room, its current song ids and the
 * keyword from the arguments that newInstance set. It then starts the presenter and runs the first
 * search, and onDestroyView stops it. addedIds, kept current by updateSongState, decides whether
 * each row's button adds or removes its song. The scroll listener asks for the next page once the
 * last row shows and the presenter has reported more.
 */
package com.lorrenia.quasato.ktv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RoomEditSongBean
import com.lorrenia.quasato.general.bean.SearchSong
import com.lorrenia.quasato.ktv.contract.KtvSearchContract
import com.lorrenia.quasato.ktv.presenter.KtvSearchPresenter

/**
 * Searches songs for a party room's song list: each result can be added to the room, or taken
 * out again when it is in the list.
 */
class RoomSearchSongFragment : Fragment(), KtvSearchContract.KtvSearchView<List<SearchSong>> {

    private var presenter: KtvSearchContract.KtvSearchPresenterContract? = null
    private var roomId = 0L
    private var type = 0
    private var from = 0
    /**
     * Ids of the songs already in the room's list: seeded from the arguments' RoomEditSongBean,
     * then changed by updateSongState.
     */
    private val addedIds = HashSet<String>()
    private val songs = ArrayList<SearchSong>()
    /**
     * Set through setHasMore and cleared by the scroll listener before it calls loadMore, so
     * further scrolling asks for no second page until the presenter reports more again.
     */
    private var hasMore = false
    private lateinit var list: RecyclerView
    private lateinit var stateText: TextView
    private lateinit var suggestText: TextView
    /**
     * Built with the fragment and reads its songs and addedIds directly, so every change to them
     * needs a notifyDataSetChanged to show.
     */
    private val adapter = SongAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_room_search_song, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.rv_room_search_song)
        stateText = view.findViewById(R.id.tv_room_search_song_state)
        suggestText = view.findViewById(R.id.tv_room_search_song_suggest)
        // The suggested keyword travels in the view's tag, set by showSuggest; with no tag a tap
        // does nothing.
        suggestText.setOnClickListener { suggestText.tag?.let { presenter?.search(it as String) } }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // With 20 songs the load fires once position 19, the last row, is visible; with no
                // songs the check is -1 >= -1, so only hasMore decides.
                if (hasMore && manager.findLastVisibleItemPosition() >= songs.size - 1) {
                    hasMore = false
                    presenter?.loadMore()
                }
            }
        })
        val data = arguments?.getParcelable<RoomEditSongBean>(KEY_DATA)
        roomId = data?.roomId ?: 0L
        // A missing argument gives 0 for type and from; both are only sent with the add or remove
        // click log.
        type = arguments?.getInt(KEY_TYPE) ?: 0
        from = arguments?.getInt(KEY_FROM) ?: 0
        data?.songIds?.let { addedIds.addAll(it) }
        // The presenter gets its own list built from addedIds; with no keyword argument the first
        // search runs with an empty string.
        presenter = KtvSearchPresenter(this, ArrayList(addedIds)).also {
            it.start()
            it.search(arguments?.getString(KEY_KEYWORD) ?: "")
        }
    }

    override fun onDestroyView() {
        presenter?.stop()
        super.onDestroyView()
    }

    override fun showLoading() = showState(R.string.message_room_search_loading)

    override fun hideLoading() {
        // When loading ends the state line stays only if there are no songs, and then shows the
        // empty message in place of the loading text.
        stateText.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
        if (songs.isEmpty()) {
            stateText.setText(R.string.message_room_search_empty)
        }
    }

    override fun showError() = showState(R.string.message_room_search_error)

    override fun showNetworkError() = showState(R.string.message_room_search_error)

    /** The search's suggested keyword: a tap searches it instead. */
    override fun showSuggest(suggest: String?) {
        suggestText.tag = suggest
        // A null or empty suggestion hides the line.
        suggestText.visibility = if (suggest.isNullOrEmpty()) View.GONE else View.VISIBLE
        suggestText.text = getString(R.string.message_room_search_suggest, suggest)
    }

    override fun showSongs(songs: List<SearchSong>?) = bind(songs)

    override fun showRecSongs(songs: List<SearchSong>?) = bind(songs)

    override fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * The presenter calls this after a room song change; all rows are redrawn so each button's
     * text and action follow addedIds again.
     */
    override fun updateSongState(songId: String, added: Boolean) {
        if (added) addedIds.add(songId) else addedIds.remove(songId)
        adapter.notifyDataSetChanged()
    }

    private fun bind(result: List<SearchSong>?) {
        // The presenter hands on the whole list each time (a search's first page, then that page
        // with every page that loadMore added), so it replaces the shown rows.
        songs.clear()
        result?.let { songs.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    private fun showState(text: Int) {
        stateText.visibility = View.VISIBLE
        stateText.setText(text)
    }

    private inner class SongAdapter : RecyclerView.Adapter<SongHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                SongHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_song, parent, false))

        override fun getItemCount() = songs.size

        override fun onBindViewHolder(holder: SongHolder, position: Int) {
            val song = songs[position]
            // added is captured when the row binds, so a tap sends the state that row showed:
            // needDelete true removes the song, false adds it.
            val added = addedIds.contains(song.id)
            holder.title.text = song.title
            holder.artist.text = song.artist
            // The pick button of the shared item_live_song layout has no use on this page.
            holder.pick.visibility = View.GONE
            holder.add.setText(if (added) R.string.message_room_song_remove else R.string.message_room_song_add)
            holder.add.setOnClickListener {
                // Logs the click with the room, song, search type and where the search was opened
                // from, before the presenter changes the room's list.
                EventLogger.getInstance().click("search_result", if (added) "remove_room_song" else "add_room_song", null,
                        mapOf("room_id" to roomId, "song_id" to song.id, "source" to type, "from" to from))
                presenter?.updateRoomSong(added, roomId, song.id)
            }
        }
    }

    private class SongHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_live_song_title)
        val artist: TextView = view.findViewById(R.id.tv_live_song_artist)
        val pick: TextView = view.findViewById(R.id.tv_live_song_pick)
        val add: TextView = view.findViewById(R.id.tv_live_song_add)
    }

    companion object {
        private const val KEY_KEYWORD = "keyword"
        private const val KEY_TYPE = "type"
        private const val KEY_DATA = "room_edit_song_bean"
        private const val KEY_FROM = "from"

        /**
         * Puts the keyword, type, room data and source into the arguments that onViewCreated
         * reads; the data carries the room id and its song ids.
         */
        @JvmStatic
        fun newInstance(keyword: String?, type: Int, data: RoomEditSongBean?, from: Int): RoomSearchSongFragment =
                RoomSearchSongFragment().apply {
                    arguments = Bundle().apply {
                        putString(KEY_KEYWORD, keyword)
                        putInt(KEY_TYPE, type)
                        putParcelable(KEY_DATA, data)
                        putInt(KEY_FROM, from)
                    }
                }
    }
}
