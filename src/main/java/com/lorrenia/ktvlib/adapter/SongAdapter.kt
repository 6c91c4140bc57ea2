/*
 * Lists songs in a RecyclerView, each row showing cover, title, artist, uploader line and sing
 * count, plus a checkbox while selection mode is on. The adapter holds the song list and the
 * selection set. onCreateViewHolder and onBindViewHolder delegate to the public createSongHolder
 * and bindHolder, which other code can call to build and bind the same rows. Taps act only in
 * selection mode, where they toggle the song and then report it to the listener.
 */
package com.lorrenia.ktvlib.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener

class SongAdapter(
    private val context: Context,
    private val listener: OnItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Switching selection off clears every selected song, and any change rebinds all rows so
     * checkbox visibility follows.
     */
    var isSelectionMode: Boolean = false
        set(value) {
            field = value
            if (!field) selectedSongs.clear()
            notifyDataSetChanged()
        }

    /**
     * Membership goes by SongBean's equals and hashCode.
     */
    private val selectedSongs: MutableSet<SongBean> = HashSet()
    private val songs: MutableList<SongBean> = ArrayList()

    /**
     * Returns the adapter's own set, so later toggles show through the returned reference.
     */
    fun getSelectedSongs(): Set<SongBean> = selectedSongs
    fun getSongs(): List<SongBean> = songs
    /**
     * Replaces the contents in place without notifying, so the caller must request a refresh.
     */
    fun setSongs(songs: List<SongBean>) {
        this.songs.clear()
        this.songs.addAll(songs)
    }

    override fun getItemCount(): Int = songs.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSongHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes every holder came from createSongHolder, which holds because there is a
        // single view type.
        bindHolder(holder as SongViewHolder, position)
    }

    fun createSongHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val holder = SongViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_ktv_build_jukebox, parent, false)
        )
        // Outside selection mode a tap does nothing. Inside it, the listener runs after the toggle
        // and receives the song whether it was just selected or deselected, so the caller checks
        // getSelectedSongs to tell which.
        holder.itemView.setOnClickListener {
            if (isSelectionMode) {
                holder.song?.let {
                    if (selectedSongs.contains(it)) {
                        selectedSongs.remove(it)
                    } else {
                        selectedSongs.add(it)
                    }
                }
                notifyDataSetChanged()
                listener?.onItemClick(it, holder.song)
            }
        }
        return holder
    }

    fun bindHolder(holder: SongViewHolder, position: Int) {
        val song = songs[position]
        holder.song = song
        holder.check.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        // Set on every bind because reused holders would otherwise keep a previous song's check
        // state.
        holder.check.isChecked = selectedSongs.contains(song)
        // The same placeholder covers both loading and failure. The 2dp corner radius is converted
        // to pixels first.
        ImageLoader2.with(context)
            .load(song.cover_image)
            .placeholder(R.drawable.song_place_holder)
            .error(R.drawable.song_place_holder)
            .transform(RoundedCorners(DensityUtils.dp2px(2f)))
            .into(holder.cover)
        holder.title.text = song.title
        holder.artist.text = song.artist
        //作者
        if (!TextUtils.isEmpty(song.description)) {
            holder.uploader.text = song.description
            holder.uploader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0)
        } else {
            holder.uploader.setText(R.string.app_name)
            holder.uploader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0)
        }
        //演唱次数
        if (song.sing_count != 0) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = song.sing_count.toString()
        } else {
            holder.count.visibility = View.INVISIBLE
        }
    }

    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var song: SongBean? = null

        /**
         * Each view is looked up on first access and then reused for the holder's lifetime.
         */
        val check: CheckBox by lazy { itemView.findViewById(R.id.chk_check) }
        val cover: ImageView by lazy { itemView.findViewById(R.id.img_cover) }
        val title: TextView by lazy { itemView.findViewById(R.id.txt_title) }
        val artist: TextView by lazy { itemView.findViewById(R.id.txt_artist) }
        val uploader: TextView by lazy { itemView.findViewById(R.id.txt_uploader) }
        val count: TextView by lazy { itemView.findViewById(R.id.txt_count) }
    }
}
