/*
 * Binds SongBean items into list rows and logs a one-time impression event for each song.
 * onCreateViewHolder wires the row and three child views to the shared item listener.
 * onBindViewHolder stores the bound song on the holder and fills the cover, title tags, artist,
 * uploader, sing count, play-state icon, recommendation text and free badge. The click handlers
 * read holder.song when a click happens, so a recycled holder always reports the song it last
 * bound. showItem sets the item's isShow flag before logging, so each bean is logged at most once.
 */
package com.lorrenia.quasato.singlist

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.sing.subpage.BaseItemAdapter
import com.lorrenia.quasato.util.SongTagHelper

/**
 * pageName is used as the event page and for LogBypassBean; sourceName is passed as the event
 * source in showItem.
 */
class NewSingSongBinder(
    context: Context,
    listener: BaseItemAdapter.ItemActionListener?,
    private val pageName: String,
    private val sourceName: String
) : BaseItemAdapter<NewSingSongBinder.SongViewHolder, SongBean>(context, listener) {

    /**
     * Listeners are attached once per holder, not per bind. Each one reads holder.song at click
     * time, which is null until onBindViewHolder first runs.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SongViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_sing_song_binder, parent, false)
        val holder = SongViewHolder(view)
        // Captured once here so the three child-view handlers pass the binder's class as the
        // action source, next to the clicked view and the song.
        val binderClass = javaClass
        holder.itemView.setOnClickListener {
            listener?.onItemAction(holder.itemView, javaClass, holder.song)
        }
        holder.flSingBt.setOnClickListener {
            listener?.onItemAction(holder.flSingBt, binderClass, holder.song)
        }
        holder.ivPlayState.setOnClickListener {
            listener?.onItemAction(holder.ivPlayState, binderClass, holder.song)
        }
        holder.llFollowingSing.setOnClickListener {
            listener?.onItemAction(holder.llFollowingSing, binderClass, holder.song)
        }
        return holder
    }

    // Logs the song impression once, as soon as the item is within the visible area.
    override fun showItem(holder: SongViewHolder, item: SongBean) {
        super.showItem(holder, item)
        if (item.isShow) {
            return
        }
        // The row's window position is read on every call until the item is marked shown.
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val top = location[1]
        // Skips logging only when both checks hold. For example, with a screen height of 2000, a
        // content height of 1900, top = 2100 and height = 200, both comparisons are true, so
        // nothing is logged yet.
        if (top >= ScreenUtils2.getScreenHeight() && top + height >= ScreenUtils2.getContentHeight()) {
            return
        }
        // The flag is set on the bean, not the holder, so it persists across rebinding and later
        // calls return early at the isShow check.
        item.isShow = true
        // The holder's adapter position is sent under both show_song_position and index.
        val params = CollectionUtils.buildParams(
            "song_id", item.id,
            "show_song_position", getPosition(holder),
            "index", getPosition(holder)
        )
        // Sent as 1 when the song has at least one ranked recording, which is also when the
        // play-state button is shown.
        if (item.rankList.isNullOrEmpty()) {
            params["recommend_recording"] = 0
        } else {
            params["recommend_recording"] = 1
        }
        // Sent as 1 when recommenDesc has text, matching when the following-sing row is visible.
        if (item.recommenDesc.isNullOrEmpty()) {
            params["friend_recording"] = 0
        } else {
            params["friend_recording"] = 1
        }
        // fillMap receives the same params map, built from item.rInfo, the page and the position,
        // before the event is sent.
        LogBypassBean(item.rInfo, pageName, getPosition(holder).toString()).fillMap(params)
        EventLogger.getInstance().logEvent(pageName, "song_show", sourceName, params)
    }

    /**
     * Every view state is set in both branches because recycled holders keep the values from their
     * previous item.
     */
    override fun onBindViewHolder(holder: SongViewHolder, item: SongBean) {
        holder.song = item
        ImageLoader2.with(context).load(item.cover_image).placeholder(R.drawable.trend_song_cover_place_holder)
            .error(R.drawable.trend_song_cover_place_holder).transform(RoundedCorners(DensityUtils.dp(2f))).into(holder.cover)
        holder.title.setText(item.title)
        holder.title.setTypeFace(Typeface.DEFAULT)
        SongTagHelper.applyTags(holder.title, item.is_vip, item.token_price, item.hd, item.showScore, item.isSupoortCorrectAudio(), item.isLimitFree)
        holder.artist.text = item.artist
        // The normal layout is always shown and the record layout always hidden; stage and sing
        // are never set here.
        holder.normal.visibility = View.VISIBLE
        holder.record.visibility = View.GONE
        holder.summary.isClickable = false
        // With a description, it is shown with the uploader icon. Otherwise the app name is shown
        // with the official icon.
        if (!TextUtils.isEmpty(item.description)) {
            holder.uploader.text = ResourceUtils.formatText(item.description)
            holder.ivUploader.setImageResource(R.drawable.icon_song_uploader)
        } else {
            holder.uploader.setText(R.string.app_name)
            holder.ivUploader.setImageResource(R.drawable.icon_song_official)
        }
        // INVISIBLE rather than GONE keeps the count's space in the layout when the count is zero.
        if (item.sing_count != 0) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = item.sing_count.toString()
        } else {
            holder.count.visibility = View.INVISIBLE
        }
        if (item.rankList.isNullOrEmpty()) {
            holder.ivPlayState.visibility = View.GONE
        } else {
            holder.ivPlayState.visibility = View.VISIBLE
            // Only the first ranked recording decides the icon.
            val recordingFirst: Recordings? = item.rankList?.get(0)
            if (recordingFirst != null) {
                // isCurrent is null when there is no current record, and the next line treats that
                // as not current.
                val isCurrent = PlayerFacade.getCurrentRecord()?.matches(recordingFirst.recording.id)
                if (isCurrent ?: false) {
                    // For the current recording, the pause icon is shown only when the player is
                    // playing or idle. When it is paused, or in any other non-idle state, the play
                    // icon is shown.
                    if (PlayerController.get().isPaused()) {
                        holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
                    } else if (!PlayerController.get().isPlaying() && !PlayerController.get().isIdle()) {
                        holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
                    } else {
                        holder.ivPlayState.setBackgroundResource(R.drawable.icon_pause_big)
                    }
                } else {
                    holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
                }
            } else {
                holder.ivPlayState.setBackgroundResource(R.drawable.icon_play_big)
            }
        }
        if (item.recommenDesc.isNullOrEmpty()) {
            holder.llFollowingSing.visibility = View.GONE
        } else {
            holder.llFollowingSing.visibility = View.VISIBLE
            holder.tvFollowingSing.text = item.recommenDesc
        }
        // The free badge depends only on isUnlockVipSongPlayad.
        if (item.isUnlockVipSongPlayad) {
            holder.ivFree.visibility = View.VISIBLE
        } else {
            holder.ivFree.visibility = View.GONE
        }
    }

    /**
     * Most views are found lazily on first access. flSingBt and ivUploader use bindView instead.
     */
    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set by onBindViewHolder and read by the click listeners.
         */
        var song: SongBean? = null

        internal val cover: ImageView by lazy { view.findViewById<ImageView>(R.id.img_cover) }
        internal val title: MultiTagTextView by lazy { view.findViewById<MultiTagTextView>(R.id.txt_title) }
        internal val artist: TextView by lazy { view.findViewById<TextView>(R.id.txt_artist) }
        internal val sing: TextView by lazy { view.findViewById<TextView>(R.id.btn_sing) }
        val flSingBt: FrameLayout by bindView(R.id.ll_sing_button)
        val ivUploader: ImageView by bindView(R.id.iv_uploader)
        internal val summary: View by lazy { view.findViewById<View>(R.id.lyt_summary) }
        internal val normal: View by lazy { view.findViewById<View>(R.id.lyt_normal) }
        internal val uploader: TextView by lazy { view.findViewById<TextView>(R.id.txt_uploader) }
        internal val count: TextView by lazy { view.findViewById<TextView>(R.id.txt_count) }
        internal val record: View by lazy { view.findViewById<View>(R.id.lyt_record) }
        internal val stage: TextView by lazy { view.findViewById<TextView>(R.id.txt_record) }
        internal val llFollowingSing: View by lazy { view.findViewById<View>(R.id.ll_following_sing) }
        internal val ivPlayState: View by lazy { view.findViewById<View>(R.id.iv_play_state) }
        internal val tvFollowingSing: TextView by lazy { view.findViewById<TextView>(R.id.tv_following_sing) }
        internal val ivFree: View by lazy { view.findViewById<View>(R.id.iv_free) }

        /**
         * Runs at construction, so title is resolved here and its size and color are applied once
         * for the life of the holder.
         */
        init {
            title.setTextSize(15.0f)
            title.setTextColor(ResourceUtils.getColor(R.color.common_text_color_333))
        }
    }
}
