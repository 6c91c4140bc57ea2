/*
 * Turns a song entry into one row of a RecyclerView list. The component's two `a` overrides hand
 * creation to inflateHolder and binding to bindSong. bindSong fills the holder's views from the
 * Model's SongBean and asks the player singletons whether this row's first ranked recording is the
 * one now playing. Every click is routed to the optional OnSongClickListener together with the
 * Model and the holder's current adapter position.
 */
package com.lorrenia.quasato.sing.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.util.SongTagHelper

class SingSongComponent(private val listener: OnSongClickListener?) : com.quavarex.lego.d_2<SingSongComponent.SongViewHolder, SingSongComponent.Model>() {
    override fun a(parent: ViewGroup): SongViewHolder {
        return inflateHolder(parent)
    }

    override fun a(holder: SongViewHolder, item: Model) {
        bindSong(holder, item)
    }

    fun inflateHolder(parent: ViewGroup): SongViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val vItemPattern = LayoutInflater.from(parent.context).inflate(R.layout.item_sing_song_component, parent, false)
        return SongViewHolder(vItemPattern)
    }

    fun bindSong(holder: SongViewHolder, model: Model) {
        val song = model.song
        // The same drawable serves as placeholder and as error image, so a missing or failed cover
        // looks like one still loading.
        ImageLoader2.with(holder.cover).load(song.cover_image).placeholder(R.drawable.trend_song_cover_place_holder).error(R.drawable.trend_song_cover_place_holder).into(holder.cover)
        holder.title.text = song.title
        // Holders are recycled, so the typeface is reset on every bind rather than relying on the
        // inflated default.
        holder.title.setTypeFace(Typeface.DEFAULT)
        SongTagHelper.applyTags(holder.title, song.is_vip, song.token_price, song.hd, song.showScore, song.isSupoortCorrectAudio, song.isLimitFree)
        holder.artist.text = song.artist
        // Each bind shows the normal layout, hides the record layout and makes the summary
        // non-clickable, whatever an earlier bind set.
        holder.normal.visibility = View.VISIBLE
        holder.record.visibility = View.GONE
        holder.summary.isClickable = false
        // A null or empty description shows the app name and the official icon. Any other
        // description shows the formatted text with the uploader icon.
        if (!TextUtils.isEmpty(song.description)) {
            holder.uploader.text = ResourceUtils.formatText(song.description)
            holder.ivUploader.setImageResource(R.drawable.icon_song_uploader)
        } else {
            holder.uploader.setText(R.string.app_name)
            holder.ivUploader.setImageResource(R.drawable.icon_song_official)
        }
        // A zero count uses INVISIBLE rather than GONE, so the row keeps its layout space.
        if (song.sing_count != 0) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = song.sing_count.toString()
        } else {
            holder.count.visibility = View.INVISIBLE
        }
        if (song.recommenDesc.isNullOrEmpty()) {
            holder.llFollowingSing.visibility = View.GONE
        } else {
            holder.llFollowingSing.visibility = View.VISIBLE
            holder.tvFollowingSing.text = song.recommenDesc
        }
        if (song.isUnlockVipSongPlayad) {
            holder.ivFree.visibility = View.VISIBLE
        } else {
            holder.ivFree.visibility = View.GONE
        }
        // A null or empty rankList hides the play button completely.
        if (song.rankList.isNullOrEmpty()) {
            holder.ivPlayState.visibility = View.GONE
        } else {
            holder.ivPlayState.visibility = View.VISIBLE
            // The play/pause icon follows the player only when the first ranked recording is the current one
            when {
                // Example: if the first ranked recording has id 42 and the current record matches
                // 42, the icon follows the player state. A missing current record, a mismatch or
                // an empty list all yield false and show the play icon.
                song.rankList?.firstOrNull()?.let { rankBean -> PlayerFacade.getCurrentRecord()?.matchesRecordingId(rankBean.recording.id) } ?: false -> when {
                    PlayerController.get().isPaused -> holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
                    PlayerController.get().isPlaying -> holder.ivPlayState.setBackgroundResource(R.drawable.icon_pause_big)
                    // An idle player shows the pause icon, the same as a playing one. Only a
                    // paused player, or a state none of these flags cover, shows play.
                    PlayerController.get().isIdle -> holder.ivPlayState.setBackgroundResource(R.drawable.icon_pause_big)
                    else -> holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
                }
                else -> holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
            }
        }
        // The position is read when the click happens, not at bind time, so it reflects later
        // moves. It can be RecyclerView.NO_POSITION (-1) if the row was removed. With a null
        // listener, clicks do nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(model, holder.adapterPosition) }
        holder.flSingBt.setOnClickListener { listener?.onSingClick(model, holder.adapterPosition) }
        holder.llFollowingSing.setOnClickListener { listener?.onFollowingClick(model, holder.adapterPosition) }
        holder.ivPlayState.setOnClickListener { listener?.onPlayClick(model, holder.adapterPosition) }
    }

    /**
     * Most views are looked up lazily on first access and then cached for the holder's lifetime.
     */
    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val cover by lazy { itemView.findViewById<ImageView>(R.id.img_cover) }
        internal val title by lazy { itemView.findViewById<MultiTagTextView>(R.id.txt_title) }
        internal val artist by lazy { itemView.findViewById<TextView>(R.id.txt_artist) }
        internal val sing by lazy { itemView.findViewById<TextView>(R.id.btn_sing) }
        val flSingBt by bindView<FrameLayout>(R.id.ll_sing_button)
        val ivUploader by bindView<ImageView>(R.id.iv_uploader)
        internal val summary by lazy { itemView.findViewById<View>(R.id.lyt_summary) }
        internal val normal by lazy { itemView.findViewById<View>(R.id.lyt_normal) }
        internal val uploader by lazy { itemView.findViewById<TextView>(R.id.txt_uploader) }
        internal val count by lazy { itemView.findViewById<TextView>(R.id.txt_count) }
        internal val record by lazy { itemView.findViewById<View>(R.id.lyt_record) }
        internal val stage by lazy { itemView.findViewById<TextView>(R.id.txt_record) }
        internal val llFollowingSing by lazy { itemView.findViewById<View>(R.id.ll_following_sing) }
        internal val ivPlayState by lazy { itemView.findViewById<View>(R.id.iv_play_state) }
        internal val tvFollowingSing by lazy { itemView.findViewById<TextView>(R.id.tv_following_sing) }
        internal val ivFree by lazy { itemView.findViewById<View>(R.id.iv_free) }

        /**
         * Reading title here forces its lookup at construction, so text size and color are set
         * once per holder instead of on every bind.
         */
        init {
            title.setTextSize(15F)
            title.setTextColor(ResourceUtils.getColor(R.color.common_text_color_333))
        }
    }

    interface OnSongClickListener {
        fun onItemClick(model: Model, position: Int)
        fun onSingClick(model: Model, position: Int)
        fun onFollowingClick(model: Model, position: Int)
        fun onPlayClick(model: Model, position: Int)
    }

    /**
     * song and position are mutable vars. bindSong reads only song; the other fields are carried
     * through to the listener callbacks.
     */
    data class Model(@JvmField var song: SongBean, @JvmField val pageSize: Int, @JvmField var position: Int, @JvmField val songListName: String?)
}
