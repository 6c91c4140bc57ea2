/*
 * Binds TagDetailDelegate.Model values to cells that show a cover image and a small type flag.
 * Taps are reported to an OnTagClickListener with the item's id and type. An event with the item's
 * position and id is logged each time a cell is bound.
 */
package com.lorrenia.quasato.contentclassify.category.ui.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class TagDetailDelegate : ItemDelegate<TagDetailDelegate.Model, TagDetailDelegate.TagDetailViewHolder>() {
    companion object {
        const val TAG_TYPE_AUDIO = 1L
        const val TAG_TYPE_VIDEO = 2L
        const val TAG_TYPE_IMAGE = 3L
    }

    var listener: OnTagClickListener? = null

    override fun a(viewGroup: ViewGroup): TagDetailViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_tag_detail_item, viewGroup, false)
        return TagDetailViewHolder(view)
    }

    override fun a(viewHolder: TagDetailViewHolder, model: Model) {
        // The placeholder drawable is shown both while the cover loads and when loading fails.
        ImageLoader2.with(viewHolder.itemView).load(model.coverUrl)
            .placeholder(R.drawable.song_place_holder)
            .error(R.drawable.song_place_holder)
            .into(viewHolder.ivCover)
        when (model.type) {
            TAG_TYPE_AUDIO -> {
                viewHolder.ivType.setImageResource(R.drawable.audio_flag)
            }
            TAG_TYPE_VIDEO -> {
                viewHolder.ivType.setImageResource(R.drawable.video_flag)
            }
            else -> {
                // Image items and unknown types get no flag. Clearing it matters because a
                // recycled holder would otherwise keep the previous item's audio or video flag.
                viewHolder.ivType.setImageDrawable(null)
            }
        }
        viewHolder.itemView.setOnClickListener {
            listener?.onTagClick(model.id, model.type)
        }

        // The id key depends on the type: audio 1 and video 2 log recording_id, image 3 logs
        // image_id, and any other type logs only index.
        val extra = HashMap<String, Any?>().apply {
            put("index", viewHolder.adapterPosition)
            when (model.type) {
                TAG_TYPE_AUDIO, TAG_TYPE_VIDEO -> put("recording_id", model.id)
                TAG_TYPE_IMAGE -> put("image_id", model.id)
            }
        }
        // This runs inside binding, so a cell logs again each time it is rebound.
        EventLogger.getInstance().logEvent(StateManager.getInstance().currentPage, "", StateManager.getInstance().currentSource, extra)
    }

    class TagDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView by bindView(R.id.iv_cover_view_tag_detail_item)
        val ivType: ImageView by bindView(R.id.iv_type_view_tag_detail_item)
    }

    data class Model(
        @JvmField var index: Int,
        @JvmField var id: Long?,
        @JvmField var coverUrl: String?,
        @JvmField var type: Long
    ) {

    }

    interface OnTagClickListener {
        fun onTagClick(id: Long?, type: Long)
    }
}
