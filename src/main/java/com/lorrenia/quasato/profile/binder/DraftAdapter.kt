/*
 * Binds Recording items into rows of a RecyclerView list, inflating a draft row layout and sending
 * clicks on the whole row and its action button to the listener passed to the ProfileDetailBinder
 * base. createHolder attaches listeners that read the holder's current item at click time, and
 * bindItem stores that item before filling the views. bindItem fills the cover, the title with an
 * optional grade span, the video icon, the file size, the status views and the timestamp.
 * bindItemWithPayloads lets a partial update refresh only the status views through updateStatus.
 */
package com.lorrenia.quasato.profile.binder

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.util.GradeSpanHelper
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.view.RingProgressBar

class DraftAdapter(mItemClickListener: ProfileDetailBinder.ItemClickListener) : ProfileDetailBinder<Recording, DraftAdapter.DraftViewHolder>(mItemClickListener) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DraftViewHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: DraftViewHolder, item: Recording) {
        bindItem(holder, item)
    }

    override fun bindWithPayloads(holder: DraftViewHolder, item: Recording, payloads: MutableList<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): DraftViewHolder {
        val view = inflater.inflate(R.layout.item_profile_detail_draft, parent, false)
        val holder = DraftViewHolder(view)
        // Both listeners read holder.item when clicked instead of capturing an item, so a recycled
        // holder reports whichever Recording was bound to it last.
        holder.itemView.setOnClickListener {
            listener.onItemClick(it, holder.item)
        }
        holder.action.setOnClickListener {
            listener.onItemClick(it, holder.item)
        }
        return holder
    }

    override fun bindItem(holder: DraftViewHolder, item: Recording) {
        // Stored first so the click listeners set up in createHolder report this row's Recording.
        holder.item = item
        ImageLoader2.with(CommonUtils.getContext())
            .load(item.getCoverUrl())
            .placeholder(R.drawable.song_place_holder)
            .error(R.drawable.song_place_holder)
            .centerCrop()
            .into(holder.cover)

        // A null title becomes an empty string, so the builder always has text to start from, and
        // the grade span is appended only when the grade is non-empty.
        var text = item.getTitle()?.trim() ?: ""
        val ssb = SpannableStringBuilder(text)
        if (!TextUtils.isEmpty(item.getGrade())) {
            val color = ResourceUtils.getColor(R.color.me_feed_title_grade_color)
            ssb.append(GradeSpanHelper.createGradeSpan(item.getGrade(), color, 17))
        }
        holder.title.setText(ssb)
        if (item.isVideo()) {
            holder.type.setVisibility(View.VISIBLE)
            holder.type.setImageResource(R.drawable.icon_isvideo)
        } else {
            holder.type.setVisibility(View.GONE)
        }
        // If the size conversion or formatting throws, the size label is hidden rather than left
        // showing text from an earlier binding of this recycled row.
        try {
            holder.filesize.setText(NumberFormatter.formatFileSize(item.getFileSize().toDouble()))
            holder.filesize.setVisibility(View.VISIBLE)
        } catch (e: Exception) {
            holder.filesize.setVisibility(View.GONE)
        }
        // The same status logic is the only thing rerun for an empty-string payload in
        // bindItemWithPayloads.
        updateStatus(holder, item)
        // The pattern shows the local time to the minute, without seconds.
        holder.timestamp.setText(DateUtils2.formatLocal(item.getTimestamp(), "yyyy-MM-dd HH:mm"))
    }

    protected fun bindItemWithPayloads(holder: DraftViewHolder, item: Recording, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // Only the last payload is checked, so a batch whose final entry is not an empty
            // string goes to the base class even if an earlier entry was one.
            super.bindWithPayloads(holder, item, payloads)
        } else {
            // An empty-string payload only refreshes the status views.
            if (payloads.last() == "") {
                updateStatus(holder, item)
            } else {
                super.bindWithPayloads(holder, item, payloads)
            }
        }
    }

    /**
     * Exactly one of the progress ring and the action button is visible: an in-progress recording
     * shows the ring updated to getProgress() with the action hidden, and any other recording
     * shows the action with the ring hidden.
     */
    private fun updateStatus(holder: DraftViewHolder, item: Recording) {
        if (item.showSpace) {
            holder.space.setVisibility(View.VISIBLE)
        } else {
            holder.space.setVisibility(View.GONE)
        }
        if (item.isInProgress()) {
            holder.progress.setVisibility(View.VISIBLE)
            holder.action.setVisibility(View.GONE)
            holder.progress.updateProgress(item.getProgress(), false)
        } else {
            holder.progress.setVisibility(View.GONE)
            holder.action.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Each view is looked up on first access and cached by its lazy delegate, so findViewById runs
     * at most once per view per holder; a cast throws if an id refers to a view of another type.
     */
    class DraftViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var item: Recording? = null

        internal val cover: ImageView by lazy { itemView.findViewById<View>(R.id.img_cover) as ImageView }
        internal val title: TextView by lazy { itemView.findViewById<View>(R.id.txt_title) as TextView }
        internal val grade: TextView by lazy { itemView.findViewById<View>(R.id.txt_grade) as TextView }
        internal val marker: ImageView by lazy { itemView.findViewById<View>(R.id.img_marker) as ImageView }
        internal val type: ImageView by lazy { itemView.findViewById<View>(R.id.img_type) as ImageView }
        internal val filesize: TextView by lazy { itemView.findViewById<View>(R.id.txt_filesize) as TextView }
        internal val timestamp: TextView by lazy { itemView.findViewById<View>(R.id.txt_timestamp) as TextView }
        internal val action: TextView by lazy { itemView.findViewById<View>(R.id.btn_action) as TextView }
        internal val space: Space by lazy { itemView.findViewById<View>(R.id.draft_item_space) as Space }
        internal val progress: RingProgressBar by lazy { itemView.findViewById<View>(R.id.item_profile_detail_draft_progress) as RingProgressBar }
    }

}
