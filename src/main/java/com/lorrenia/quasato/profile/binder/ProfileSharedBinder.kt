/*
 * Binds shared recording entries into list rows that show a cover, a title with an optional grade,
 * a performer name and a play count. Creation and binding go through the open methods createHolder
 * and bindShared, so subclasses can replace either while the ProfileDetailBinder overrides stay
 * fixed. The bound entry is stored on the holder, and the row click listener set at creation
 * forwards it to the item listener. Each part of the row is filled only when its source object
 * (recording, user or song) is present.
 */
package com.lorrenia.quasato.profile.binder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.profile.holder.ProfileOpenRecording
import com.lorrenia.quasato.util.NumberFormatter

open class ProfileSharedBinder(listener: ProfileDetailBinder.ItemClickListener) : ProfileDetailBinder<ProfileOpenRecording, ProfileSharedBinder.SharedHolder>(listener) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SharedHolder = createHolder(inflater, parent)

    open fun createHolder(inflater: LayoutInflater, parent: ViewGroup): SharedHolder {
        val view = inflater.inflate(R.layout.item_profile_detail_shared, parent, false)
        return SharedHolder(view).apply {
            // The listener reads recordings at click time, so a recycled holder passes its latest
            // entry; it is null before any bind.
            itemView.setOnClickListener {
                listener.onItemClick(it, recordings)
            }
        }
    }

    override fun bindItem(holder: SharedHolder, item: ProfileOpenRecording) = bindShared(holder, item)

    open fun bindShared(holder: SharedHolder, item: ProfileOpenRecording) {
        // This assignment compiles, so ProfileOpenRecording is a Recordings subtype, as the holder
        // field requires.
        holder.recordings = item
        item.recording?.also { recording ->
            if (recording.small_cover_image.isNullOrEmpty()) {
                ImageLoader2.with(CommonUtils.getContext())
                        .load(recording.cover_image)
                        .placeholder(R.drawable.song_place_holder)
                        .error(R.drawable.song_place_holder)
                        .centerCrop()
                        .into(holder.cover)
            } else {
                ImageLoader2.with(CommonUtils.getContext())
                        .load(recording.small_cover_image)
                        .placeholder(R.drawable.song_place_holder)
                        .error(R.drawable.song_place_holder)
                        .centerCrop()
                        .into(holder.cover)
            }
            // The play count comes from recording.views and is formatted into the string resource.
            holder.summary.text = CommonUtils.getContext().getString(R.string.user_profile_recording_play, recording.views)
        }
        item.user?.also {
            holder.primary.text = it.stageName
        }
        item.song?.also {
            // A missing song title gives an empty builder, so a grade can still be shown on its
            // own.
            val text = SpannableStringBuilder(it.title ?: "")
            val grade = item.recording?.grade
            // Grade highlighting is skipped for null or empty grades; in right-to-left layouts the
            // grade is inserted before the title, otherwise it is appended after it.
            if (!grade.isNullOrEmpty()) {
                val gradeColor = ResourceUtils.getColor(R.color.main_feed_title_grade_color)
                if (ResourceUtils.isRtl()) {
                    text.insert(0, NumberFormatter.highlightGrade(grade, gradeColor, 17))
                } else {
                    text.append(NumberFormatter.highlightGrade(grade, gradeColor, 17))
                }
            }
            holder.title.text = text
        }
    }

    /**
     * Views are found lazily and cached; each cast throws on first access if its id is missing or
     * belongs to another view type.
     */
    open class SharedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val cover: ImageView by lazy { view.findViewById<View>(R.id.img_cover) as ImageView }
        internal val title: TextView by lazy { view.findViewById<View>(R.id.txt_title) as TextView }
        internal val primary: TextView by lazy { view.findViewById<View>(R.id.txt_primary) as TextView }
        internal val summary: TextView by lazy { view.findViewById<View>(R.id.txt_summary) as TextView }
        var recordings: Recordings? = null
    }
}
