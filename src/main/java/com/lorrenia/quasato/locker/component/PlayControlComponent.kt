/*
 * Binds a PlayControlModel to the lock screen's play-control row through the two a overrides: the
 * first inflates locker_item_play_control into a holder, and the second fills it. The play button
 * drives the shared PlayerController directly. Card taps go out through the OnActionListener and
 * do nothing until one is set.
 */
package com.lorrenia.quasato.locker.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.locker.LockerTypes
import com.lorrenia.quasato.player.PlayerController

/**
 * The lock screen's card of what plays: cover, title and singer, and a play/pause button (off
 * while nothing can play). A tap on the card opens the play page.
 */
class PlayControlComponent(private val mContext: Context) :
    com.quavarex.lego.d_2<PlayControlComponent.PlayControlViewHolder, PlayControlComponent.PlayControlModel>() {

    /**
     * Of these, binding reads title, author, cover, playing (for the icon) and isAvailable (for
     * whether the button is enabled).
     */
    class PlayControlModel {
        var title: String? = null
        var cover: String? = null
        var author: String? = null
        var playing: Boolean = false
        var isAvailable: Boolean = false
        @JvmField
        var value: Any? = null
    }

    interface OnActionListener {
        fun onActionClick(action: String?)
    }

    private var listener: OnActionListener? = null

    fun setListener(listener: OnActionListener) {
        this.listener = listener
    }

    override fun a(container: ViewGroup) = PlayControlViewHolder(LayoutInflater.from(container.context)
        .inflate(R.layout.locker_item_play_control, container, false))

    override fun a(holder: PlayControlViewHolder, model: PlayControlModel) {
        holder.tvTitle.text = model.title
        holder.tvAuthor.text = model.author
        ImageLoader2.with(mContext)
            .load(model.cover)
            .placeholder(R.drawable.song_place_holder)
            .into(holder.ivCover)
        // A disabled view delivers no clicks, so the play handler below runs only while
        // isAvailable is true.
        holder.ivPlay.isEnabled = model.isAvailable
        holder.ivPlay.setImageResource(if (model.playing) R.drawable.player_locker_pause else R.drawable.player_locker_play)
        holder.ivPlay.setOnClickListener {
            // Decides from the player's live state, not from model.playing, so the action is right
            // even when the model is stale; the icon updates only on the next bind.
            val player = PlayerController.get()
            if (player.isPlaying) player.pause() else player.resumeOrSwitch()
        }
        // The card passes only the play page's address; opening it is left to the listener.
        holder.itemView.setOnClickListener { listener?.onActionClick(LockerTypes.playDetailUrl) }
    }

    class PlayControlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView by bindView(R.id.iv_cover)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvAuthor: TextView by bindView(R.id.tv_author)
        val ivPlay: ImageView by bindView(R.id.iv_play)
    }
}
