/*
 * Binds profile song rows in a RecyclerView. onCreateViewHolder inflates the row and attaches its
 * click handlers once, and bindItem casts each item and fills the row through bindSong. The holder
 * keeps the bound ProfileSong in a mutable field, so handlers set at creation read whichever song
 * was bound last, which matters once RecyclerView recycles holders. Each bind also logs a
 * "song_show" event tagged with the page and source names given to the constructor.
 */
package com.lorrenia.quasato.profile.binder

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.profile.holder.ProfileSong
import com.lorrenia.quasato.util.SongTagHelper

class ProfileSongBinder(listener: ProfileDetailBinder.ItemClickListener, private val pageName: String, private val sourceName: String) : ProfileDetailBinder<Any, RecyclerView.ViewHolder>(listener) {

    /**
     * Looks up each child view on first access and caches it; the title is resolved at
     * construction because init styles it.
     */
    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set on every bind and read by both click handlers; null until the first bind.
         */
        var song: ProfileSong? = null

        private val coverLazy = lazy { view.findViewById<View>(R.id.img_cover) as ImageView }
        private val titleLazy = lazy { view.findViewById<View>(R.id.txt_title) as MultiTagTextView }
        private val primaryLazy = lazy { view.findViewById<View>(R.id.txt_primary) as TextView }
        private val summaryLazy = lazy { view.findViewById<View>(R.id.txt_summary) as TextView }
        private val actionLazy = lazy { view.findViewById<View>(R.id.btn_action) as TextView }

        internal val cover: ImageView by coverLazy
        internal val title: MultiTagTextView by titleLazy
        internal val primary: TextView by primaryLazy
        internal val summary: TextView by summaryLazy
        internal val action: TextView by actionLazy

        /**
         * The title styling does not depend on the song, so it is applied once per holder rather
         * than on each bind.
         */
        init {
            title.setTextSize(14f)
            title.setTextColor(ResourceUtils.getColor(R.color.st_light_black))
            title.setTypeFace(Typeface.DEFAULT_BOLD)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createSongHolder(inflater, group)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, item: Any) {
        // The casts throw ClassCastException if this binder is handed a holder or item of another
        // type.
        bindSong(holder as SongViewHolder, item as ProfileSong)
    }

    protected fun createSongHolder(inflater: LayoutInflater, parent: ViewGroup): SongViewHolder {
        val holder = SongViewHolder(inflater.inflate(R.layout.item_profile_detail_song, parent, false))
        // The row and the action button report the same song, so the listener can tell them apart
        // only by the clicked view it receives.
        holder.itemView.setOnClickListener {
            listener.onItemClick(it, holder.song)
        }

        holder.action.setOnClickListener {
            listener.onItemClick(it, holder.song)
        }
        return holder
    }

    protected fun bindSong(holder: SongViewHolder, item: ProfileSong) {
        holder.song = item
        ImageLoader2.with(CommonUtils.getContext())
                .load(item.cover_image)
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .dontAnimate()
                .into(holder.cover)

        holder.title.text = item.title

        // Runs on every bind, so a row scrolled out and back in logs the show event again.
        EventLogger.getInstance().trackEvent(pageName, "song_show", sourceName, CollectionUtils.buildParams("song_id", item.id, "show_song_position", getPosition(holder)))

        SongTagHelper.applyTags(holder.title, false, 0, false, item.showScore, item.isSupoortCorrectAudio)

        holder.primary.text = item.artist

        // A non-empty description is shown with the uploader icon. An empty or null one falls back
        // to the app name with the official icon, so both the text and the icon are replaced on
        // every bind.
        if (!TextUtils.isEmpty(item.description)) {
            holder.summary.text = item.description
            holder.summary.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0)
        } else {
            holder.summary.setText(R.string.app_name)
            holder.summary.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0)
        }
    }

}
