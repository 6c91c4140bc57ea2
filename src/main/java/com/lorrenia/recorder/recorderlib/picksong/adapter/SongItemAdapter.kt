/*
 * Renders song rows for a list: the view-creation override picks one of two row layouts from
 * scene, and the binding override turns a SongModel's flags (playing, loading, autoPlay, active,
 * hasBgm) into cover images, the play icon, a spinner and a wave bar. SongModel is mutable per-row
 * state; withSong fills in the song, key and backing-track URL, and callers set the flags and
 * rebind. Taps on the sing button and on the row, and each bind, go to the optional listener. Both
 * overrides test scene against "song_search", so the gray layout and the dark title colour always
 * appear together.
 */
package com.lorrenia.recorder.recorderlib.picksong.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.MusicWaveBar
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isContextActive
import com.lorrenia.framework.utils.ext.startSelfRotate
import com.lorrenia.framework.utils.ext.stopSelfRotate
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.bean.RecordPickSongBean
import com.lorrenia.recorderinterfacelib.RecorderRouter
import com.lorrenia.quasato.general.bean.SongBean

/**
 * 歌曲列表适配器
 *
 * @property listener OnSongActionListener?
 * @property scene String?
 */
class SongItemAdapter(private val listener: OnSongActionListener?, private val scene: String? = "song_default") :
    ItemDelegate<SongItemAdapter.SongModel, SongItemAdapter.SongViewHolder>() {

    /**
     * Each view's visibility is set on every pass because holders are recycled, and a skipped view
     * would keep the previous row's state.
     */
    override fun a(holder: SongViewHolder, model: SongModel) {
        val songBean = model.song
        // The cover loads only while the view's context is active, with 4dp rounded corners and
        // the same placeholder and error drawable as the circular copy.
        holder.songCover.context?.takeIf { it.isContextActive() }?.let {
            ImageLoader2.with(it)
                .load(songBean?.cover_image)
                .placeholder(ResourceUtils.getDrawable(R.drawable.baserecord_icon_circle_play_cover))
                .error(ResourceUtils.getDrawable(R.drawable.baserecord_icon_circle_play_cover))
                .transform(RoundedCorners(DensityUtils.dpToPx(4.0f)))
                .into(holder.songCover)
        }

        // A circle-cropped copy of the same cover is loaded so the playing state can switch covers
        // by visibility alone and rotate this one.
        holder.songCircleCover.context?.takeIf { it.isContextActive() }?.let {
            ImageLoader2.with(it)
                .load(songBean?.cover_image)
                .placeholder(ResourceUtils.getDrawable(R.drawable.baserecord_icon_circle_play_cover))
                .error(ResourceUtils.getDrawable(R.drawable.baserecord_icon_circle_play_cover))
                .circleCrop()
                .into(holder.songCircleCover)
        }
        //歌在的起名
        holder.tvSong.text = songBean?.title
        // The dark title matches the gray layout picked for "song_search" in view creation, and
        // white is used everywhere else.
        if (scene == "song_search") {
            holder.tvSong.setTextColor(ResourceUtils.getColor(R.color.st_black_242629))
        } else {
            holder.tvSong.setTextColor(ResourceUtils.getColor(R.color.white))
        }
        // Missing flags count as false and a missing token price as 0 when the tags are added to
        // the title.
        RecorderRouter.updateSongTag(
            holder.tvSong,
            songBean?.is_vip == true,
            songBean?.token_price ?: 0,
            songBean?.hd == true,
            songBean?.showScore == true,
            false,
            songBean?.isLimitFree == true
        )
        if (!TextUtils.isEmpty(songBean?.artist)) {
            holder.tvSinger.text = ResourceUtils.nullToEmpty(songBean?.artist)
        } else {
            holder.tvSinger.text = ""
        }

        // The sing area is shown only while the row is playing.
        if (model.playing) {
            holder.lytUse.visibility = View.VISIBLE
        } else {
            holder.lytUse.visibility = View.GONE
        }
        holder.ivPlay.setImageResource(if (model.playing) R.drawable.icon_song_item_stop else R.drawable.icon_song_item_play)

        // Example: with active, hasBgm, autoPlay and playing true and loading false, the wave bar
        // starts, the circle cover shows and spins, and the square cover hides. With autoPlay
        // false, the wave bar stays visible but paused and the square cover returns.
        if (model.active && model.hasBgm) {
            // The spinner is shown and the icon hidden first, and the branch that is not loading
            // reverses both.
            holder.pbPreparing.visibility = View.VISIBLE
            holder.ivPlay.visibility = View.INVISIBLE
            if (model.loading) {
                holder.pbPreparing.visibility = View.VISIBLE
                holder.mwbPlaying.stop()
            } else {
                holder.pbPreparing.visibility = View.GONE
                holder.ivPlay.visibility = View.VISIBLE
                if (model.autoPlay && model.playing) {
                    holder.mwbPlaying.start()
                    holder.songCircleCover.visibility = View.VISIBLE
                    holder.songCover.visibility = View.INVISIBLE
                    holder.songCircleCover.startSelfRotate(6000)
                } else {
                    holder.mwbPlaying.visibility = View.VISIBLE
                    holder.mwbPlaying.pause()
                    holder.songCircleCover.stopSelfRotate()
                    holder.songCircleCover.visibility = View.INVISIBLE
                    holder.songCover.visibility = View.VISIBLE
                }
            }
        } else {
            // An inactive row, or one with no backing track, resets the wave bar, spinner and
            // rotation, and its play icon is hidden completely when there is no backing track.
            holder.mwbPlaying.stop()
            holder.pbPreparing.visibility = View.GONE
            holder.songCircleCover.stopSelfRotate()
            holder.songCircleCover.visibility = View.INVISIBLE
            holder.songCover.visibility = View.VISIBLE
            holder.ivPlay.visibility = if (model.hasBgm) View.VISIBLE else View.GONE
        }

        // When the description is empty, the app name and the official icon are shown instead of
        // an uploader.
        if (!TextUtils.isEmpty(songBean?.description)) {
            holder.tvUploader.text = ResourceUtils.nullToEmpty(songBean?.description)
            holder.tvUploader.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0)
        } else {
            holder.tvUploader.setText(R.string.app_name)
            holder.tvUploader.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0)
        }
        // Only a count of exactly 0 hides the view.
        if (songBean?.sing_count == 0) {
            holder.tvSongCount.visibility = View.GONE
        } else {
            holder.tvSongCount.visibility = View.VISIBLE
            holder.tvSongCount.text = songBean?.sing_count.toString()
        }

        // Listeners are set again on each bind so they capture this bind's model rather than a
        // recycled one.
        holder.tvSingUse.setOnClickListener {
            listener?.onActionClick(model)
        }

        holder.itemView.setOnClickListener {
            listener?.onItemClick(model)
        }

        // The bound callback runs once per bind, after every view has been updated.
        listener?.onItemBound(model)
    }

    /**
     * Both layouts must contain every id that SongViewHolder binds.
     */
    override fun a(parent: ViewGroup): SongViewHolder {
        val layoutId = when (scene) {
            "song_search" -> R.layout.recorderlib_item_song_gray
            else -> R.layout.recorderlib_item_song
        }

        return SongViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        )
    }

    /**
     * Each property is looked up by id in itemView through the bindView delegate.
     */
    class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val songCover: ImageView by bindView(R.id.iv_song_cover)

        val songCircleCover: ImageView by bindView(R.id.iv_song_cover_circle)

        val tvSinger: TextView by bindView(R.id.tv_singer)

        val tvSingUse: TextView by bindView(R.id.tv_sing)

        val tvSong: MultiTagTextView by bindView(R.id.tv_song)

        val ivPlay: ImageView by bindView(R.id.img_play)

        val lytUse: View by bindView(R.id.lyt_sing)

        val mwbPlaying: MusicWaveBar by bindView(R.id.mwb_state_playing_capturelib_item_bgm_song)

        val pbPreparing: ProgressBar by bindView(R.id.pb_state_loading_capturelib_item_bgm_song)

        val tvUploader: TextView by bindView(R.id.tv_uploader)

        val tvSongCount: TextView by bindView(R.id.tv_sing_count)
    }

    /**
     * The key starts as the model's own hash code and is replaced with the song id by withSong.
     */
    class SongModel {
        @JvmField
        var key = hashCode().toString()
        @JvmField
        var song: SongBean? = null
        @JvmField
        var playing = false
        @JvmField
        var loading = false
        @JvmField
        var autoPlay = false
        @JvmField
        var active = false
        @JvmField
        var bgmUrl: String? = null
        @JvmField
        var hasBgm = false

        /**
         * Example: for a RecordPickSongBean whose first ranked recording has a non-empty bgmUrl,
         * hasBgm becomes true. A plain SongBean, an empty rank list or an empty URL leaves hasBgm
         * false. The method returns this so calls can be chained.
         */
        fun withSong(songBean: SongBean): SongModel {
            key = songBean.id
            song = songBean
            // 取排行第一的录音的伴奏地址
            bgmUrl = (song as? RecordPickSongBean)?.rankList?.getOrNull(0)?.getRecording()?.bgmUrl
            hasBgm = bgmUrl?.isNotEmpty() == true
            return this
        }
    }

    /**
     * This adapter always passes a non-null model to each callback.
     */
    interface OnSongActionListener {
        fun onActionClick(model: SongModel?)
        fun onItemClick(model: SongModel?)
        fun onItemBound(model: SongModel?)
    }

    companion object
}
