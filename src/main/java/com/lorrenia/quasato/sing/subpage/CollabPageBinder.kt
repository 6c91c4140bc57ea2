/*
 * Binds song-collaboration recording rows in a RecyclerView: it inflates the row, fills the song
 * title, cover, description, grade, join count and user details from a Recordings item, and logs
 * impressions. Click listeners are attached once per holder and read holder.item when clicked, so
 * bindRecording must store the item before the row is usable. The description is laid out ahead of
 * time into a StaticLayout using a shared paint and width, then cut to seven lines ending in an
 * expand label. showItem checks where the row sits on screen and sets item.isShow, so the same
 * item object is logged at most once.
 */
package com.lorrenia.quasato.sing.subpage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Parcelable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.general.view.hashtag.TrendTextView
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.view.UserNameView
import com.lorrenia.quasato.util.NumberFormatter

class CollabPageBinder(context: Context, listener: BaseItemAdapter.ItemActionListener?,private val pageName: String, private val sourceName: String) : BaseItemAdapter<RecyclerView.ViewHolder, Any>(context, listener) {
    companion object {
        /**
         * Shared by both the measuring StaticLayout in trimToLines and the final one in
         * buildLayout, so line breaks are computed with the same text size in both passes.
         */
        private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = ResourceUtils.getDimension(R.dimen.normal_text_15)
        }
        /**
         * Width for description layouts: screen width minus 94dp. It is computed once when the
         * companion is first loaded and is not recomputed afterwards.
         */
        private val textWidth = ScreenUtils2.getScreenWidth() - DensityUtils.dp2px(94f)
        /**
         * Label appended after a trimmed description and coloured by trimToLines.
         */
        private val mTrimExpandedText: String by lazy {
            ResourceUtils.getString(R.string.expand)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindRecording(holder as CollabViewHolder, item as Recordings)
    }

    override fun showItem(holder: RecyclerView.ViewHolder, item: Any) {
        trackImpression(holder as CollabViewHolder, item as Recordings)
    }

    /**
     * cls is the adapter class, passed with every action. Each listener reads holder.item at click
     * time, so a recycled holder reports whichever item was bound last.
     */
    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): CollabViewHolder {
        val view = inflater.inflate(R.layout.item_sing_collab_page, parent, false)
        val holder = CollabViewHolder(view)
        val cls = javaClass
        holder.itemView.setOnClickListener {
            listener?.onItemAction(holder.itemView, cls, holder.item as Parcelable?)
        }
        holder.sing.setOnClickListener {
            listener?.onItemAction(holder.sing, cls, holder.item as Parcelable?)
        }
        holder.imgUserIcon.setOnClickListener {
            listener?.onItemAction(holder.imgUserIcon, cls, holder.item as Parcelable?)
        }
        holder.txtUserName.setOnClickListener {
            listener?.onItemAction(holder.txtUserName, cls, holder.item as Parcelable?)
        }
        return holder
    }

    protected fun bindRecording(holder: CollabViewHolder, item: Recordings) {
        // The item is stored before the null check, so clicks still report it even when the rest
        // of the row is not bound.
        holder.item = item
        // Both views are hidden first so a recycled row does not keep the previous item's
        // description or time. tvTime is not shown again anywhere in this class.
        holder.tvDesc.visibility = View.GONE
        holder.tvTime.visibility = View.GONE
        if (item.recording == null || item.song == null || item.user == null) {
            return
        }

        (item.song.title).let {
            // An empty or null title clears the text instead of leaving a recycled row's old
            // title.
            if (!TextUtils.isEmpty(it)) {
                holder.songName.text = ResourceUtils.toDisplayText(it)
            } else {
                holder.songName.text = ""
            }
        }

        // info
        bindRecordingInfo(holder, item.recording)
        bindUser(holder, item.user)
    }

    private fun bindRecordingInfo(holder: CollabViewHolder, recording: RecordingBean) {
        // cover
        ImageLoader2.with(context).load(recording.cover_image).placeholder(R.drawable.trend_song_cover_place_holder).error(R.drawable.trend_song_cover_place_holder).transform(RoundedCorners(DensityUtils.dp2px(2f)) as Transformation<Bitmap>).into(holder.cover)
        // desc
        recording.getRecordingDesc()?.let {
            // The description is shown only when getRecordingDesc returns non-null. It is handed
            // over as a prebuilt Layout rather than as plain text.
            holder.tvDesc.visibility = View.VISIBLE
            val text = buildLayout(context, it)
            holder.tvDesc.setTextLayout(text)
        }
        // grade
        val grade = recording.grade
        // The grade is shown only when both the raw grade and its formatted text are non-empty.
        // Every other path hides the view, which also resets recycled rows.
        if (!grade.isNullOrEmpty()) {
            val gradeText = NumberFormatter.formatGrade(grade, ResourceUtils.getColor(R.color.main_feed_title_grade_color), 12)
            val gradeStr = gradeText.toString()
            if (gradeStr.isNotEmpty()) {
                SpannableStringBuilder().apply {
                    append(gradeText)
                }.let {
                    holder.grade.visibility = View.VISIBLE
                    holder.grade.text = it
                }

            } else {
                holder.grade.visibility = View.GONE
            }
        } else {
            holder.grade.visibility = View.GONE
        }
        // play & join
        val siBulider = SpannableStringBuilder()
        // A null joins value becomes 0. For example, joins 12 is formatted into the
        // user_profile_collab_num_join string with 12.
        val playNum = recording.joins?.toInt() ?: 0
        siBulider.append(ResourceUtils.getFormattedString(R.string.user_profile_collab_num_join, playNum))
        holder.plays.text = ResourceUtils.toDisplayText(siBulider)
    }

    protected fun trackImpression(holder: CollabViewHolder, item: Recordings) {
        // The base bookkeeping runs before the early return, so it happens even for items that
        // were already logged.
        super.showItem(holder, item)
        if (item.isShow || item.recording == null) return
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val y = location[1]
        // The row counts as shown when its top is above the screen height or its bottom is above
        // the display height. For example, with a screen height of 2000, a row at y 1900 with
        // height 300 passes because 1900 < 2000, even though most of it is off screen.
        if (y < ScreenUtils2.getScreenHeight() || y + height < ScreenUtils2.getDisplayHeight()) {
            item.isShow = true
            // The event carries the recording id and media type. LogBypassBean then adds rInfo,
            // the page name and the adapter position before the event is recorded.
            val map = CollectionUtils.newMap("recording_id", item.recording.id, "media_type", item.recording.media_type)
            val exposureBean = LogBypassBean(item.rInfo, pageName, getPosition(holder).toString())
            exposureBean.fillMap(map)
            EventLogger.getInstance().recordShow(pageName, "recording", sourceName, map)
        }
    }

    private fun bindUser(holder: CollabViewHolder, user: UserModel) {
        holder.imgUserIcon.setAvatar(user.avatar, user.verifiedInfo?.verifiedType, user.portraitPendantInfo?.url, user.portraitPendantInfo?.type)
        holder.txtUserName.setUserName(ResourceUtils.toDisplayText(user.stageName), 0, user.vipLevel)
        holder.txtUserName.setFamilySlogan(user.family)
        // The animation is switched on here but overridden below. In the end it runs only for
        // visible noble users with both a base and a light name colour.
        holder.txtUserName.setColorAnimationStart(true)
        if (user.isNoble && user.isNobleVisiable) {
            holder.txtUserName.setNobleUserImg(user.nobleUserModel.nobleImage)
            if (!StringUtils.isEmpty(user.userNameColorModel.baseColor) && !StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                holder.txtUserName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor)
                holder.txtUserName.setColorAnimationStart(true)
            } else {
                holder.txtUserName.setColorAnimationStart(false)
            }
        } else {
            // An empty image clears any noble badge left over from a recycled row.
            holder.txtUserName.setNobleUserImg("")
            holder.txtUserName.setColorAnimationStart(false)
        }
        // The colour is set last and depends only on isVip, whatever the noble branch did.
        holder.txtUserName.setTextColor(if (user.isVip) ResourceUtils.getColor(R.color.common_base_color) else ResourceUtils.getColor(R.color.text_title_color_primary))
    }

    private fun buildLayout(context: Context, charSequence: CharSequence?): Layout? {
        // Null or empty text yields a null layout. Otherwise hashtags are formatted first, so
        // trimming measures the styled text.
        if (charSequence.isNullOrEmpty()) {
            return null
        }
        val tagCharSequence = HashTagUtils.formatText(charSequence, context)
        val trimCharSequence = trimToLines(tagCharSequence)

        // The final layout uses includePad true, while the measuring layouts in trimToLines use
        // false.
        return StaticLayout(trimCharSequence, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, true)
    }

    // Cuts the text to 7 lines and ends it with " .." plus the highlighted expand label
    private fun trimToLines(text: CharSequence?): CharSequence? {
        if (text.isNullOrEmpty()) {
            return text
        }
        val builder = StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false)
        // The seventh line (index 6) is cut back to make room. textEnd is how many characters of
        // the suffix fit on one line, and trimCount is how many suffix lengths the seventh line
        // holds.
        if (builder.lineCount > 7) {
            val start = builder.getLineStart(6)
            val end = builder.getLineEnd(6)
            val textEnd = StaticLayout(" .." + mTrimExpandedText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false).getLineEnd(0)
            val trimCount = (end - start) / textEnd
            // Example: a 40-character seventh line with a 6-character suffix gives trimCount 6 and
            // offset 18, so 18 characters are dropped. A 10-character line gives trimCount 1 and
            // offset 6. A line shorter than the suffix gives trimCount 0 and drops just 1
            // character.
            val offset = when (trimCount) {
                0 -> 1
                1 -> textEnd
                2 -> textEnd * 2
                else -> textEnd * 3
            }
            return SpannableStringBuilder(text, 0, end - offset)
                    .append(" ..").append(mTrimExpandedText).apply {
                        // Only the label is coloured; the " .." before it keeps the default
                        // colour.
                        this.setSpan(ForegroundColorSpan(HashTagUtils.STYLE_NORMAL), this.length - mTrimExpandedText.length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
        }
        return text
    }

    /**
     * Each view is looked up on first access and then cached for the holder's life. item is
     * written by bindRecording and read by the click listeners.
     */
    class CollabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: Recordings? = null

        internal val cover by lazy {
            itemView.findViewById<ImageView>(R.id.img_recording_cover)
        }
        internal val sing by lazy {
            itemView.findViewById<TextView>(R.id.tv_join_music)
        }
        internal val songName by lazy {
            itemView.findViewById<TextView>(R.id.txt_song_name)
        }
        internal val plays by lazy {
            itemView.findViewById<TextView>(R.id.txt_play_num)
        }
        internal val grade by lazy {
            itemView.findViewById<TextView>(R.id.txt_song_grade)
        }

        internal val imgUserIcon by lazy {
            itemView.findViewById<BadgeAvatarView>(R.id.img_user_icon)
        }
        internal val txtUserName by lazy {
            itemView.findViewById<UserNameView>(R.id.txt_user_name)
        }
        internal val tvTime by lazy {
            itemView.findViewById<TextView>(R.id.tv_time)
        }
        internal val tvDesc by lazy {
            itemView.findViewById<TrendTextView>(R.id.tv_desc)
        }
    }
}
