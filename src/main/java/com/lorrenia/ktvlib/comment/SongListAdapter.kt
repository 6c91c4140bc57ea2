package com.lorrenia.ktvlib.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem
import com.lorrenia.quasato.user.UserManager

/**
 * The rows of a multi-voice room's song list (MultiVoiceSingController's dialog): each song with
 * the member who asked for it, and the download's percent on the song that is not on the list
 * yet. The room's managers start a song (its singer sings it) and take songs off the list; a
 * member takes its own off.
 */
class SongListAdapter(
    private val granted: UserInfoAdvanceFragment.UserCardCallback,
    private val callback: Callback
) : d_2<SongListAdapter.SongViewHolder, SongListAdapter.Item>() {

    interface Callback {
        fun onSongSelected(singId: Int)

        fun onSongDelete(singId: Int)
    }

    /** A song of the list; loadingState is its download's percent, or -1. */
    data class Item(val song: SeatSongItem, val loadingState: Int)

    override fun a(parent: ViewGroup): SongViewHolder {
        return SongViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_multi_voice_sing_song, parent, false))
    }

    override fun a(holder: SongViewHolder, model: Item) {
        val song = model.song
        holder.txtSong.text = song.songName
        holder.txtUser.text = song.userName
        holder.txtProgress.text = if (model.loadingState >= 0) "${model.loadingState}%" else ""
        val manager = granted.isHost() || granted.isOwner() || granted.isAdmin()
        // the song being downloaded (singId -1) is not on the room's list yet; status 2 is singing
        val listed = song.singId != -1
        holder.btnSing.visibility = if (listed && manager && song.status != 2) View.VISIBLE else View.GONE
        holder.btnDelete.visibility =
            if (listed && (manager || UserManager.isCurrentUser(song.userId.toString()))) View.VISIBLE else View.GONE
        holder.btnSing.setOnClickListener { callback.onSongSelected(song.singId) }
        holder.btnDelete.setOnClickListener { callback.onSongDelete(song.singId) }
    }

    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtSong: TextView by bindView(R.id.txt_song)
        val txtUser: TextView by bindView(R.id.txt_user)
        val txtProgress: TextView by bindView(R.id.txt_progress)
        val btnSing: Button by bindView(R.id.btn_play_song)
        val btnDelete: Button by bindView(R.id.btn_delete_song)
    }
}
