/*
 * Binds posted recordings, and header rows, to a profile detail list. Rows whose subtitle equals
 * "header" show only the count text, which carries the item's title. Other rows show a cover, a
 * play icon chosen by whether the recording is public, a media type badge, the song title, and a
 * summary of the play count with an optional coloured grade. A pin icon is then chosen for either
 * kind of row from whether song, recording and contest are present, and the click handler reads
 * the holder's item at click time.
 */
package com.lorrenia.quasato.profile.binder

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.EnhancedRelativeLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.profile.holder.ProfileRecordingText
import com.lorrenia.quasato.util.NumberFormatter

class PostRecordingBinder(listener: ProfileDetailBinder.ItemClickListener) :
        ProfileDetailBinder<ProfileRecordingText, PostRecordingBinder.PostRecordingHolder>(listener) {

    companion object {}

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PostRecordingHolder {
        val viewHolder = PostRecordingHolder(inflater.inflate(R.layout.item_profile_detail_post, parent, false))
        viewHolder.itemView.setOnClickListener { v -> mItemClickListener.onItemClick(v, viewHolder.item) }
        return viewHolder
    }

    override fun bindItem(holder: PostRecordingHolder, item: ProfileRecordingText) {
        holder.item = item
        // Each branch sets all four visibilities, since a recycled holder may last have shown the
        // other kind of row.
        if (holder.item?.subtitle == "header") {
            holder.layout.visibility = View.GONE
            holder.title.visibility = View.GONE
            holder.summary.visibility = View.GONE
            holder.count.visibility = View.VISIBLE
            holder.count.text = holder.item?.title
        } else {
            holder.layout.visibility = View.VISIBLE
            holder.title.visibility = View.VISIBLE
            holder.summary.visibility = View.VISIBLE
            holder.count.visibility = View.GONE
            val recording = item.recording
            // All remaining updates in this branch run only when the item's recording is non-null.
            recording?.run {
                // A non-empty small cover is preferred; a null or empty one falls back to
                // cover_image, with the same placeholder, error image and centre crop either way.
                if(small_cover_image.isNullOrEmpty()) {
                    ImageLoader2.with(CommonUtils.getContext()).load(cover_image).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).centerCrop().into(holder.cover)
                } else {
                    ImageLoader2.with(CommonUtils.getContext()).load(small_cover_image).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).centerCrop().into(holder.cover)
                }
                if(is_public) {
                    holder.play.setImageResource(R.drawable.user_profile_recording_play)
                } else {
                    holder.play.setImageResource(R.drawable.user_profile_recording_private)
                }
                // Collab join and invite types, video or audio, always show their badge; any other
                // media type shows the video badge only when item.isVideo() returns true.
                when(media_type) {
                    "video_collab_join",
                    "video_collab_invite" -> {
                        holder.type.setImageResource(R.drawable.user_profile_recording_type_collab_video)
                        holder.type.visibility = View.VISIBLE
                    }
                    "audio_collab_join",
                    "audio_collab_invite" -> {
                        holder.type.setImageResource(R.drawable.user_profile_recording_type_collab_audio)
                        holder.type.visibility = View.VISIBLE
                    }
                    else -> {
                        holder.type.setImageResource(R.drawable.user_profile_recording_type_vdeo)
                        holder.type.visibility = if (item.isVideo()) View.VISIBLE else View.GONE
                    }
                }

                // A SpannableStringBuilder is used so the result of NumberFormatter.format, which
                // is given a colour, can be appended after the play-count text built from views.
                val sequenceBuilder = SpannableStringBuilder(CommonUtils.getContext()
                        .getString(R.string.user_profile_recording_play, views))

                // A null or empty grade leaves the summary as the play-count text alone.
                if (!TextUtils.isEmpty(grade)) {
                    val gradeColor = ResourceUtils.getColor(R.color.main_feed_title_grade_color)
                    sequenceBuilder.append(NumberFormatter.format(grade, gradeColor, 11))
                }
                holder.summary.text = sequenceBuilder
                holder.title.text = item.song?.title ?: ""
            }
        }
        // The checks run in order, so song, recording and contest all present shows the match flag
        // even when the recording is pinned; in every other case, pinned or not, the icon ends up
        // hidden.
        if(item.song != null && item.recording != null && item.contest != null){
            holder.mPinIcon.setImageResource(R.drawable.post_record_match_flag);
            holder.mPinIcon.visibility = View.VISIBLE
        }else if(item.song != null && item.recording != null && item.recording.has_pined){
            holder.mPinIcon.setImageResource(R.drawable.icon_pin);
            holder.mPinIcon.visibility = View.GONE
        }else{
            holder.mPinIcon.visibility = View.GONE
        }
    }

    class PostRecordingHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        /**
         * Assigned in bindItem and read by the row's click handler; null until the first bind.
         */
        var item: ProfileRecordingText? = null

        /**
         * Each lazy view is looked up on first access and then cached for the life of the holder.
         */
        internal val cover: ImageView by lazy { view.findViewById<ImageView>(R.id.img_cover) }
        internal val title: TextView by lazy { view.findViewById<TextView>(R.id.txt_title) }
        internal val count: TextView by lazy { view.findViewById<TextView>(R.id.count) }
        internal val summary: TextView by lazy { view.findViewById<TextView>(R.id.txt_summary) }
        internal val play: ImageView by lazy { view.findViewById<ImageView>(R.id.img_play) }
        internal val type: ImageView by lazy { view.findViewById<ImageView>(R.id.img_type) }
        val mPinIcon:ImageView by bindView(R.id.img_pin)
        internal val layout: EnhancedRelativeLayout by lazy { view.findViewById<EnhancedRelativeLayout>(R.id.cover_layout) }
    }
}
