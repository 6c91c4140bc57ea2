/*
 * Binds each song in a sing subpage list to its row, forwards row, sing button, play-state and
 * follow-sing taps to the item action listener, and logs a one-time impression event when a row
 * appears on screen. onCreateViewHolder wires listeners once per holder, and they read the
 * holder's song at tap time. onBindViewHolder stores the song on the holder and resets every view
 * from it. showItem uses the song's isShow flag, which it shares with the data list, so that each
 * song is reported only once.
 */
package com.lorrenia.quasato.sing.subpage

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.util.SongTagHelper

class SubpageSongAdapter(context: Context, listener: BaseItemAdapter.ItemActionListener?, private val pageName: String, private val sourceName: String) : BaseItemAdapter<SubpageSongAdapter.SongViewHolder, SongBean>(context, listener) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SongViewHolder {
        // The passed inflater is not used; the row is inflated from the parent's context, and
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sing_subpage, parent, false)
        val holder = SongViewHolder(view)
        // The adapter's runtime class is captured once and passed with every action, so the
        // listener can tell which adapter the tap came from.
        val clazz: Class<*> = javaClass
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                // holder.song is read when the tap happens, not when the listener is created, so a
                // recycled holder reports the song it currently shows, or null before its first
                // bind.
                listener.onItemAction(holder.itemView, clazz, holder.song as Parcelable?)
            }
        })
        holder.sing.setTag("sing_button")
        holder.sing.listener = (object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener.onItemAction(holder.sing, clazz, holder.song as Parcelable?)
                }
            }
        })
        holder.ivPlayState.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener.onItemAction(holder.ivPlayState, clazz, holder.song as Parcelable?)
            }
        })
        holder.llFollowingSing.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener.onItemAction(holder.llFollowingSing, clazz, holder.song as Parcelable?)
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: SongViewHolder, item: SongBean) {
        // The song is stored first because all four click listeners set in onCreateViewHolder read
        // it.
        holder.song = item
        // The same placeholder serves for loading and for failure, and the corner radius is 2dp
        // converted to pixels.
        ImageLoader2.with(context).load(item.cover_image).placeholder(R.drawable.trend_song_cover_place_holder).error(R.drawable.trend_song_cover_place_holder)
                .transform(RoundedCorners(DensityUtils.dp(2f))).into(holder.cover)
        holder.title.setText(item.title)
        SongTagHelper.applyTags(holder.title, item.is_vip, item.token_price, item.hd, item.showScore, item.isSupoortCorrectAudio(), item.isLimitFree)
        holder.artist.setText(item.artist)
        // Holders are recycled, so these views are reset on every bind rather than relying on
        // their state from a previous song.
        holder.normal.setVisibility(View.VISIBLE)
        holder.record.setVisibility(View.GONE)
        holder.summary.setClickable(false)
        // A non-empty description is shown as the uploader with the uploader icon; otherwise the
        // app name is shown with the official icon, both as a start drawable.
        if (!TextUtils.isEmpty(item.description)) {
            holder.uploader.setText(ResourceUtils.formatText(item.description))
            holder.uploader.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0)
        } else {
            holder.uploader.setText(R.string.app_name)
            holder.uploader.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0)
        }
        // INVISIBLE, not GONE, keeps the count's space in the layout when a song has zero sings.
        if (item.sing_count != 0) {
            holder.count.setVisibility(View.VISIBLE)
            holder.count.setText(item.sing_count.toString())
        } else {
            holder.count.setVisibility(View.INVISIBLE)
        }
        if (item.rankList == null || item.rankList.isEmpty()) {
            holder.ivPlayState.setVisibility(View.GONE)
        } else {
            holder.ivPlayState.setVisibility(View.VISIBLE)
            // Only the first ranked recording decides the icon.
            val recordingFirst: Recordings? = item.rankList?.get(0) as Recordings?
            if (recordingFirst != null) {
                val currentItem: MediaItem? = PlayerFacade.getCurrentRecord()
                // Only the recording that is currently loaded in the player can show the pause icon
                if (currentItem?.matches(recordingFirst.recording.id) ?: false) {
                    // For the matching recording: paused gives the play icon, and neither playing
                    // nor idle also gives the play icon. Otherwise, when the player is playing or
                    // idle, the pause icon is shown.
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
        if (TextUtils.isEmpty(item.recommenDesc)) {
            holder.llFollowingSing.setVisibility(View.GONE)
        } else {
            holder.llFollowingSing.setVisibility(View.VISIBLE)
            holder.tvFollowingSing.setText(item.recommenDesc)
        }
        // The sing button style is set on every bind, so no recycled holder keeps another style.
        holder.sing.style = QuasaToButton.Style.gray
        if (item.isUnlockVipSongPlayad) {
            holder.ivFree.setVisibility(View.VISIBLE)
        } else {
            holder.ivFree.setVisibility(View.GONE)
        }
    }

    /**
     * The parent's showItem runs first, and after that a song already marked as shown returns at
     * once.
     */
    override fun showItem(holder: SongViewHolder, item: SongBean) {
        super.showItem(holder, item)
        // The impression is reported only once per song
        if (item.isShow) {
            return
        }
        // getLocationInWindow writes x then y, so index 1 is the row's top in window coordinates.
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val h: Int = holder.itemView.getHeight()
        val top: Int = location.get(1)
        // The impression fires when the top is above visibleTop or the bottom edge is above
        // visibleBottom. For example, with visibleTop 100, visibleBottom 1800 and height 200, a
        // top of 1500 gives 1700 < 1800 and is logged. A top of 1700 gives 1900, is not logged,
        // and isShow stays false, so a later showItem can still log it.
        if (top < ScreenUtils2.visibleTop() || top + h < ScreenUtils2.visibleBottom()) {
            // The flag is set before logging, so a later call for the same song returns at the
            // early exit above.
            item.isShow = true
            // The adapter position is sent under two keys, show_song_position and index.
            val params: MutableMap<String, Any?> = CollectionUtils.buildParams("song_id", item.id, "show_song_position", getPosition(holder),
                    "index", getPosition(holder))
            // These 0/1 flags follow the same empty checks that decide in onBindViewHolder whether
            // the play-state icon and the follow-sing row are visible.
            if (item.rankList == null || item.rankList.isEmpty()) {
                params["recommend_recording"] = 0
            } else {
                params["recommend_recording"] = 1
            }
            if (TextUtils.isEmpty(item.recommenDesc)) {
                params["friend_recording"] = 0
            } else {
                params["friend_recording"] = 1
            }
            // The song's rInfo, the page name and the position as a string go through
            // LogBypassBean.fillMap into params before the event is logged under pageName with
            // sourceName.
            LogBypassBean(item.rInfo, pageName, getPosition(holder).toString()).fillMap(params)
            EventLogger.getInstance().logEvent(pageName, "song_show", sourceName, params)
        }
    }

    /**
     * Views are looked up lazily and cached on first access, so each findViewById runs at most
     * once per holder.
     */
    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val cover: ImageView by lazy { view.findViewById<View>(R.id.img_cover) as ImageView }

        internal val title: MultiTagTextView by lazy { view.findViewById<View>(R.id.txt_title) as MultiTagTextView }

        internal val artist: TextView by lazy { view.findViewById<View>(R.id.txt_artist) as TextView }

        internal val sing: QuasaToButton by lazy { view.findViewById<View>(R.id.btn_sing) as QuasaToButton }

        internal val summary: View by lazy { view.findViewById<View>(R.id.lyt_summary) }

        internal val normal: View by lazy { view.findViewById<View>(R.id.lyt_normal) }

        internal val uploader: TextView by lazy { view.findViewById<View>(R.id.txt_uploader) as TextView }

        internal val count: TextView by lazy { view.findViewById<View>(R.id.txt_count) as TextView }

        internal val record: View by lazy { view.findViewById<View>(R.id.lyt_record) }

        internal val stage: TextView by lazy { view.findViewById<View>(R.id.txt_record) as TextView }

        internal val llFollowingSing: View by lazy { view.findViewById<View>(R.id.ll_following_sing) }

        internal val ivPlayState: View by lazy { view.findViewById<View>(R.id.iv_play_state) }

        internal val tvFollowingSing: TextView by lazy { view.findViewById<View>(R.id.tv_following_sing) as TextView }

        internal val ivFree: View by lazy { view.findViewById<View>(R.id.iv_free) }

        /**
         * Set in onBindViewHolder and read by the click listeners; it stays null until the holder
         * is first bound.
         */
        var song: SongBean? = null

        /**
         * Accessing title here resolves its lazy lookup at construction, and the bold 14sp style
         * is applied once per holder instead of on every bind.
         */
        init {
            title.setTextSize(14f)
            title.setTypeFace(Typeface.DEFAULT_BOLD)
            title.setTextColor(ResourceUtils.getColor(R.color.sing_item_black_color))
        }
    }
}
