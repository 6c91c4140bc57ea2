/*
 * Shows a collab recording row in the profile detail list. When a holder is created, the row and
 * its action button both report clicks to the same ItemClickListener with holder.item. bindItem
 * stores the item on the holder before it fills the views, so later clicks refer to it. The
 * recording sets the cover, join count, video icon and action label. The song sets the title, an
 * optional grade span and tags.
 */
package com.lorrenia.quasato.profile.binder

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.profile.holder.ProfileRecording
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.GradeSpanHelper
import com.lorrenia.quasato.util.SongTagHelper

class CollabAdapter(listener: ProfileDetailBinder.ItemClickListener) : ProfileDetailBinder<ProfileRecording, CollabAdapter.CollabHolder>(listener) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CollabHolder {
        val view = inflater.inflate(R.layout.item_profile_detail_collab, parent, false)
        val holder = CollabHolder(view)
        // Both listeners read holder.item when the click happens, so they are set up once here and
        // follow whatever bindItem stored last.
        holder.itemView.setOnClickListener {
            listener.onItemClick(it, holder.item)
        }
        holder.action.setOnClickListener {
            listener.onItemClick(it, holder.item)
        }
        return holder
    }

    override fun bindItem(holder: CollabHolder, item: ProfileRecording) {
        // This must come first so that clicks point at the row now shown and not at a recycled
        // item.
        holder.item = item
        val recording = item.recording
        if (recording != null) {
            // The small cover is used when present, with a fallback to cover_image when it is null
            // or empty. The same placeholder covers both loading and error.
            if (recording.small_cover_image.isNullOrEmpty()) {
                ImageLoader2.with(CommonUtils.getContext()).load(recording.cover_image).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).centerCrop().into(holder.cover)
            } else {
                ImageLoader2.with(CommonUtils.getContext()).load(recording.small_cover_image).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).centerCrop().into(holder.cover)
            }
            // joins is a string. For example, "12" gives 12, while null or "abc" gives 0.
            val intValue = recording.joins?.toIntOrNull() ?: 0
            holder.summary.text = CommonUtils.getContext().getString(R.string.user_profile_collab_num_join, intValue)
            // A start drawable of 0 clears the video icon that an earlier bind may have left.
            holder.summary.setCompoundDrawablesRelativeWithIntrinsicBounds(if (item.isVideo()) R.drawable.icon_isvideo else 0, 0, 0, 0)
            // Invite is shown only when chat sharing is available and the recording belongs to the
            // current user. For example, your own recording with sharing unavailable shows Join.
            if (!ChatServiceFacade.canShareToChat() || !UserManager.isMe(recording.user_id)) {
                holder.action.text = ResourceUtils.getString(R.string.join)
            } else {
                holder.action.text = ResourceUtils.getString(R.string.chatlib_invite)
            }
        }
        val song = item.song
        if (song != null) {
            // A SpannableStringBuilder lets the grade span be appended after the plain song title.
            val builder = SpannableStringBuilder(song.title)
            if (!TextUtils.isEmpty(item.recording.grade)) {
                val gradeColor = ResourceUtils.getColor(R.color.collab_feed_title_grade_color)
                builder.append(GradeSpanHelper.createGradeSpan(item.recording.grade, gradeColor, 17))
            }
            holder.title.setText(builder)
            // Tags are applied after setText, using the song's showScore and isSupoortCorrectAudio
            // values.
            SongTagHelper.applyTags(holder.title, false, 0, false, item.song.showScore, song.isSupoortCorrectAudio())
        }
    }

    class CollabHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: ProfileRecording? = null

        /**
         * Views are resolved lazily on first access, and the init block touches title so that its
         * lookup runs at construction.
         */
        internal val cover: ImageView by lazy { view.findViewById<View>(R.id.img_cover) as ImageView }
        internal val title: MultiTagTextView by lazy { view.findViewById<View>(R.id.txt_title) as MultiTagTextView }
        internal val summary: TextView by lazy { view.findViewById<View>(R.id.txt_summary) as TextView }
        internal val action: TextView by lazy { view.findViewById<View>(R.id.btn_action) as TextView }

        /**
         * The fixed title style is applied once per holder instead of on every bind.
         */
        init {
            title.setTextSize(14.0f)
            title.setTypeFace(Typeface.DEFAULT_BOLD)
            title.setTextColor(ResourceUtils.getColor(R.color.st_light_black))
        }
    }
}
