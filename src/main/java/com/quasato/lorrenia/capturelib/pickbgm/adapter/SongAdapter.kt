/*
 * Binds song rows for a background-music list in a RecyclerView, with the ItemDelegate a overrides
 * forwarding to createViewHolder and bind. SongModel carries one song's data plus UI flags such as
 * preparing, playing, trimmed, showAction and showPlaying. On every call, bind reads those flags
 * to set the cover images, the playback indicators and the action area, and it reports events
 * through the optional SongActionListener. A row changes its look only when its model's flags
 * change and bind runs again. bindRecordings fills a model from a Recordings bean and marks it as
 * preparing.
 */
package com.quasato.lorrenia.capturelib.pickbgm.adapter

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
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongActionListener
import com.lorrenia.common.view.MusicWaveBar
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isContextActive
import com.lorrenia.framework.utils.ext.startSelfRotate
import com.lorrenia.framework.utils.ext.stopSelfRotate
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SongBean

/**
 * source picks the row layout in createViewHolder. listener may be null, and then every callback
 * below is skipped.
 */
class SongAdapter(private val listener: SongActionListener?, private val source: String = "bgm_default") : ItemDelegate<SongAdapter.SongModel, SongAdapter.SongViewHolder>() {
    override fun a(group: ViewGroup): SongViewHolder {
        return createViewHolder(group)
    }

    override fun a(holder: SongViewHolder, model: SongModel) {
        bind(holder, model)
    }

    /**
     * bind raises these callbacks. It calls onSelected and onShown while the row is bound with
     * showAction, the click callbacks when the matching view is tapped, and onBind once at the end
     * of each bind.
     */
    interface SongActionListener {
        fun onSelected(model: SongModel)

        fun onShown(model: SongModel)

        fun onSingClick(model: SongModel)

        fun onVideoClick(songModel: SongModel)

        fun onItemClick(bgmSongModel: SongModel)

        fun onMoreClick(bgmSongModel: SongModel)

        fun onBind(model: SongModel)
    }

    companion object

    fun bind(holder: SongViewHolder, model: SongModel) {
        // Records where the row sits now. RecyclerView reports -1 (NO_POSITION) when the holder
        // has no position yet, so the model can hold -1 even after binding.
        model.adapterPosition = holder.adapterPosition
        holder.getSongCover().let {
            // The load is skipped unless the view's context passes isContextActive, and the
            // previous image then stays in place.
            it.context?.let { context ->
                if (context.isContextActive()) {
                    ImageLoader2.with(context).load(model.cover).placeholder(ResourceUtils.getDrawable(R.drawable.baserecord_icon_circle_play_cover)).error(ResourceUtils.getDrawable(R.drawable.song_place_holder)).transform(RoundedCorners(DensityUtils.dpToPx(4f))).into(it)
                }
            }
        }

        // The same cover URL also goes into a circle-cropped view, which is only made visible
        // while a trimmed song is playing.
        holder.getSongCircleCover().let {
            it.context?.let { context ->
                if (context.isContextActive()) {
                    ImageLoader2.with(context).load(model.cover).placeholder(ResourceUtils.getDrawable(R.drawable.song_place_holder)).error(ResourceUtils.getDrawable(R.drawable.song_place_holder)).circleCrop().into(it)
                }
            }
        }

        holder.getTvSong().text = model.song?.title
        // An empty singer clears the text, so a reused row does not keep the last song's singer.
        if (!TextUtils.isEmpty(model.singer)) {
            holder.getTvSinger().text = ResourceUtils.formatText(model.singer)
        } else {
            holder.getTvSinger().text = ""
        }

        // These callbacks fire on every bind, not once per model. A rebind after a state change
        // repeats onShown, and onSelected too when initial is true; a null initial counts as
        // false.
        if (model.showAction) {
            holder.getLytUse().visibility = View.VISIBLE
            if (model.initial == true) listener?.onSelected(model)
            listener?.onShown(model)
        } else {
            holder.getLytUse().visibility = View.GONE
        }

        holder.getIvPlay().setImageResource(if (model.playing) R.drawable.capture_bgm_stop else R.drawable.capture_bgm_play)
        // The spinner is shown and the play icon hidden first, and the branches below undo this
        // once preparation has finished.
        if (model.showPlaying) {
            holder.getPbPreparing().setVisibility(View.VISIBLE)
            holder.getIvPlay().setVisibility(View.INVISIBLE)

            if (model.preparing) {
                holder.getPbPreparing().setVisibility(View.VISIBLE)

                holder.getMwbPlaying().stop()
            } else {
                holder.getPbPreparing().setVisibility(View.GONE)
                holder.getIvPlay().setVisibility(View.VISIBLE)
                // Only this combination animates: the wave bar runs, and the circle cover is shown
                // over the square one and rotates via startSelfRotate(6000L). For example, trimmed
                // = true with playing = false lands in the else branch, with a paused wave bar and
                // the square cover.
                if (model.trimmed && model.playing) {
                    holder.getMwbPlaying().start()
                    holder.getSongCircleCover().setVisibility(View.VISIBLE)
                    holder.getSongCover().setVisibility(View.INVISIBLE)

                    holder.getSongCircleCover().startSelfRotate(6000L)
                } else {
                    holder.getMwbPlaying().setVisibility(View.VISIBLE)
                    holder.getMwbPlaying().pause()

                    holder.getSongCircleCover().stopSelfRotate()
                    holder.getSongCircleCover().setVisibility(View.INVISIBLE)
                    holder.getSongCover().setVisibility(View.VISIBLE)
                }
            }
        } else {
            // Without showPlaying, every indicator is reset to its idle look, so a recycled holder
            // does not keep a running wave bar or rotation from another song.
            holder.getMwbPlaying().stop()
            holder.getPbPreparing().setVisibility(View.GONE)

            holder.getSongCircleCover().stopSelfRotate()
            holder.getSongCircleCover().setVisibility(View.INVISIBLE)
            holder.getSongCover().setVisibility(View.VISIBLE)

            holder.getIvPlay().setVisibility(View.VISIBLE)
        }
        holder.getTvDuration().text = DateUtils2.formatDuration(model.duration)

        // The listeners are reassigned on every bind, so each lambda captures the model now in
        // this holder, and a recycled row reports the song it currently shows.
        holder.getTvSingUse().setOnClickListener { listener?.onSingClick(model) }
        holder.getTvTrim().setOnClickListener { listener?.onVideoClick(model) }
        holder.itemView.setOnClickListener { listener?.onItemClick(model) }
        holder.getIvMore().setOnClickListener { listener?.onMoreClick(model) }

        listener?.onBind(model)
    }

    fun createViewHolder(parent: ViewGroup): SongViewHolder {
        // Only the exact source "bgm_search" gets the gray layout. The default "bgm_default" and
        // any other value use capturelib_item_bgm_song.
        var layoutId = if (source == "bgm_search") {
            R.layout.capturelib_item_bgm_song_new_gray
        } else {
            R.layout.capturelib_item_bgm_song
        }
        return SongViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    /**
     * Views are resolved by id through bindView, so whichever layout createViewHolder inflates
     * needs every id bound here.
     */
    class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @get:JvmName("songCoverView")
        private val songCover: ImageView by bindView(R.id.iv_song_cover)
        @get:JvmName("songCircleCoverView")
        private val songCircleCover: ImageView by bindView(R.id.iv_song_cover_circle)
        @get:JvmName("tvSingerView")
        private val tvSinger: TextView by bindView(R.id.tv_singer)
        @get:JvmName("tvTrimView")
        private val tvTrim: TextView by bindView(R.id.tv_go_video)
        @get:JvmName("tvSingUseView")
        private val tvSingUse: TextView by bindView(R.id.tv_sing)
        @get:JvmName("tvSongView")
        private val tvSong: TextView by bindView(R.id.tv_song)
        @get:JvmName("ivPlayView")
        private val ivPlay: ImageView by bindView(R.id.img_play)
        @get:JvmName("lytUseView")
        private val lytUse: View by bindView(R.id.lyt_sing)

        @get:JvmName("mwbPlayingView")
        private val mwbPlaying: MusicWaveBar by bindView(R.id.mwb_state_playing_capturelib_item_bgm_song)
        @get:JvmName("pbPreparingView")
        private val pbPreparing: ProgressBar by bindView(R.id.pb_state_loading_capturelib_item_bgm_song)

        @get:JvmName("ivMoreView")
        private val ivMore: ImageView by bindView(R.id.iv_item_more)
        @get:JvmName("tvDurationView")
        private val tvDuration: TextView by bindView(R.id.tv_duration)

        fun getSongCover() = songCover

        fun getSongCircleCover() = songCircleCover

        fun getTvSinger() = tvSinger

        fun getTvTrim() = tvTrim

        fun getTvSingUse() = tvSingUse

        fun getTvSong() = tvSong

        fun getIvPlay() = ivPlay

        fun getLytUse() = lytUse

        fun getMwbPlaying() = mwbPlaying

        fun getPbPreparing() = pbPreparing

        fun getIvMore() = ivMore

        fun getTvDuration() = tvDuration
    }

    /**
     * initial is read only in bind, where true makes bind call onSelected before onShown.
     */
    class SongModel(val initial: Boolean? = false) {
        @JvmField
        var bgmUrl: String? = null

        @JvmField
        var song: SongBean? = null

        @JvmField
        var status: Int = 0
        @JvmField
        var startTime: Int = 0

        /**
         * start time of lyric file when add offset;
         */
        @JvmField
        var lyricOffset: Long = 0L
        @JvmField
        var userId: String? = null

        /**
         * Until bindRecordings replaces it with the recording's smId, the id is the string form of
         * this object's identity hash code, because SongModel does not override hashCode.
         */
        @JvmField
        var id: String = hashCode().toString()
        @JvmField
        var preparing: Boolean = false
        @JvmField
        var playing: Boolean = false
        @JvmField
        var duration: Long = 0L

        @JvmField
        var pinned: Boolean? = false
        @JvmField
        var singer: String? = null
        @JvmField
        var cover: String? = null

        @JvmField
        var trimmed = false

        @JvmField
        var video: Boolean? = false

        @JvmField
        var adapterPosition = -1

        @JvmField
        var showAction = false

        @JvmField
        var showPlaying = false

        fun bindRecordings(bgmRecordings: Recordings): SongModel {
            id = bgmRecordings.recording.smId
            bgmUrl = bgmRecordings.recording.bgmUrl
            song = bgmRecordings.song
            // Scaled by 1000 and cut to Int, so for example 12 becomes 12000. Any fractional part
            // left after scaling is dropped by toInt.
            startTime = (bgmRecordings.recording.soundStartTime * 1000).toInt()
            video = bgmRecordings.isVideo
            cover = bgmRecordings.recording.cover_image
            lyricOffset = bgmRecordings.lyricStartOffsetTime
            // Also scaled by 1000, as a Long: a recording duration of 180 gives 180000, the value
            // bind hands to DateUtils2.formatDuration.
            duration = bgmRecordings.recording.duration * 1000L
            singer = bgmRecordings.user.stageName
            userId = bgmRecordings?.userId
            // Marks the row as preparing, so when bind runs with showPlaying the spinner stays up
            // until preparing is set back to false.
            preparing = true
            return this
        }
    }

}
