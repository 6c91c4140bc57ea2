package com.lorrenia.livelib.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.bean.SongList
import com.lorrenia.quasato.online.effects.RoomSongManager

/**
 * The host's song queue in the live room: each song with its artist, how far its files are
 * downloaded (a song plays once they all are) and whether it plays now. A tap on a downloaded
 * song plays it; its button removes it from the queue, or downloads a song that is not there
 * yet again.
 */
class LiveSongsAdapter(context: Context?, private val listener: OnSongActionListener?) :
    RecyclerView.Adapter<LiveSongsAdapter.SongHolder>() {

    interface OnSongActionListener {
        fun onItemClick(position: Int)

        /** The song's button: [remove] takes it from the queue, else its download starts again. */
        fun onSongStateChanged(song: SongList.Song, remove: Boolean)
    }

    private val inflater = LayoutInflater.from(context)
    private val songs = ArrayList<SongList.Song>()

    fun setSongList(list: List<SongList.Song>?) {
        songs.clear()
        list?.let { songs.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongHolder =
        SongHolder(inflater.inflate(R.layout.item_live_room_song, parent, false))

    override fun onBindViewHolder(holder: SongHolder, position: Int) {
        val song = songs[position]
        val progress = RoomSongManager.getProgress(song.id)
        val downloaded = progress >= 100
        val playing = song.id == RoomSongManager.getPlayingSong()?.id
        holder.title.text = song.title
        holder.title.isSelected = playing
        holder.artist.text = song.artist
        holder.state.text = when {
            playing -> holder.itemView.context.getString(R.string.live_song_playing)
            downloaded -> ""
            RoomSongManager.isInDownloadQueue(song) -> holder.itemView.context.getString(R.string.live_song_downloading, progress)
            else -> holder.itemView.context.getString(R.string.live_song_download_again)
        }
        holder.itemView.setOnClickListener {
            if (downloaded) {
                listener?.onItemClick(holder.adapterPosition)
            }
        }
        holder.action.setText(if (downloaded || RoomSongManager.isInDownloadQueue(song)) R.string.live_song_remove else R.string.live_song_download)
        holder.action.setOnClickListener {
            listener?.onSongStateChanged(song, downloaded || RoomSongManager.isInDownloadQueue(song))
        }
    }

    class SongHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_song_title)
        val artist: TextView = view.findViewById(R.id.tv_song_artist)
        val state: TextView = view.findViewById(R.id.tv_song_state)
        val action: TextView = view.findViewById(R.id.tv_song_action)
    }
}
