/*
 * Binds compose-draft rows of a profile list: it inflates each row, sends clicks from the row,
 * retry and close views to the shared item listener, and fills the cover and upload status from
 * the ProfileHolder's myRecordings. onBindViewHolder goes through bindItem, while a last payload
 * of an empty string goes straight to bindStatus, so the cover is not reloaded on a status update.
 */
package com.lorrenia.quasato.profile.binder

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.profile.holder.ProfileHolder
import com.lorrenia.quasato.util.GradeSpanHelper
import com.lorrenia.quasato.view.RingProgressBar

class ComposeDraftBinder(mItemClickListener: ProfileDetailBinder.ItemClickListener) : ProfileDetailBinder<Any, RecyclerView.ViewHolder>(mItemClickListener) {

    /**
     * Both casts assume a ComposeDraftHolder from createHolder and a ProfileHolder item; any other
     * type throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindItem(holder as ComposeDraftHolder, item as ProfileHolder)
    }

    override fun bindWithPayloads(holder: RecyclerView.ViewHolder, item: Any, payloads: MutableList<Any>) {
        // Only the last payload is checked; with no payloads, or a last payload other than an
        // empty string, the superclass decides how to rebind.
        if (payloads.isEmpty()) {
            super.bindWithPayloads(holder, item, payloads)
        } else {
            // An empty-string payload only refreshes the upload status
            if (payloads.last() == "") {
                bindStatus(holder as ComposeDraftHolder, item as ProfileHolder)
            } else {
                super.bindWithPayloads(holder, item, payloads)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder = createHolder(inflater, group)

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): ComposeDraftHolder {
        val view = inflater.inflate(R.layout.item_profile_detail_compose_draft, parent, false)
        val holder = ComposeDraftHolder(view)
        // All three handlers read holder.item at click time, so they report the item bound last,
        // or null before the first bind; the listener tells them apart by the view it gets.
        holder.itemView.setOnClickListener { view ->
            listener.onItemClick(view, holder.item)
        }
        holder.retry.setOnClickListener {
            listener.onItemClick(it, holder.item)
        }
        holder.close.setOnClickListener {
            listener.onItemClick(it, holder.item)
        }
        return holder
    }


    protected fun bindItem(holder: ComposeDraftHolder, item: ProfileHolder) {
        // Storing the item first lets the click handlers from createHolder reach it.
        holder.item = item
        // A failed load shows the same drawable as the loading state.
        ImageLoader2.with(CommonUtils.getContext()).load(item.myRecordings.coverUrl).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).centerCrop().into(holder.cover)
        val builder = SpannableStringBuilder(item.myRecordings.title?.trim()?.toString() ?: "")
        if (!TextUtils.isEmpty(item.myRecordings.grade)) {
            val gradeColor = ResourceUtils.getColor(R.color.me_feed_title_grade_color)
            builder.append(GradeSpanHelper.createGradeSpan(item.myRecordings.grade, gradeColor, 17))
        }
        bindStatus(holder, item)
    }


    private fun bindStatus(holder: ComposeDraftHolder, item: ProfileHolder) {
        if (item.myRecordings.showSpace) {
            holder.space.visibility = View.VISIBLE
        } else {
            holder.space.visibility = View.GONE
        }

        // Example: isUploading false with progress 40 shows retry and close and hides the ring;
        // the return skips the branches below.
        if (!item.myRecordings.isUploading && item.myRecordings.progress != 100) {
            holder.retry.visibility = View.VISIBLE
            holder.close.visibility = View.VISIBLE
            holder.progress.visibility = View.GONE
            return
        }

        // When not uploading and progress is 100, the three views are hidden.
        if (item.myRecordings.isUploading) {
            holder.progress.visibility = View.VISIBLE
            holder.retry.visibility = View.GONE
            holder.close.visibility = View.GONE
            holder.progress.updateProgress(item.myRecordings.progress, false)
        } else {
            holder.progress.visibility = View.GONE
            holder.retry.visibility = View.GONE
            holder.close.visibility = View.GONE
        }
    }

    /**
     * Views are found lazily on first access; createHolder touches retry and close at once, the
     * rest are found on first bind.
     */
    class ComposeDraftHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: ProfileHolder? = null
        internal val cover: ImageView by lazy { view.findViewById(R.id.img_cover) as ImageView }
        internal val progress: RingProgressBar by lazy { view.findViewById(R.id.item_profile_detail_draft_progress) as RingProgressBar }
        internal val retry: AppCompatImageView by lazy { view.findViewById(R.id.btn_retry) as AppCompatImageView }
        internal val close: AppCompatImageView by lazy { view.findViewById(R.id.icon_draft_compose_close) as AppCompatImageView }
        internal val space: Space by lazy { view.findViewById(R.id.draft_item_space) as Space }
    }

}
