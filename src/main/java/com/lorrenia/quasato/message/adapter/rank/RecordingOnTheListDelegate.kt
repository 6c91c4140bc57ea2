/*
 * Builds list rows for RecordingOnTheListModel that show a title built by the model, a rounded
 * cover, the song name and the first rank tag. Each bind stores the model on the item view under
 * key_model. The click listener is set once when the holder is created and reads the model back
 * from that tag, so one listener serves every model a reused holder shows. A click opens
 * redirectUrl through the callback when present and reports the recording id with the first tag's
 * text.
 */
package com.lorrenia.quasato.message.adapter.rank

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingRankTagBean
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.message.model.rank.RecordingOnTheListModel
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RecordingOnTheListDelegate(val callback: MessageListAdapter.MessageActionListener?) : d<RecyclerView.ViewHolder, RecordingOnTheListModel>() {

    /**
     * The bind override below casts to RecordingViewHolder, which holds only for holders made by
     * createRecordingViewHolder.
     */
    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createRecordingViewHolder(parent)
    }

    override fun a(vh: RecyclerView.ViewHolder, model: RecordingOnTheListModel) {
        bindRecording(vh = vh as RecordingViewHolder,
                model = model)
    }

    fun createRecordingViewHolder(parent: ViewGroup): RecordingViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_recording_on_the_list, parent, false)
        val vh = RecordingViewHolder(itemView)
        vh.itemView.setOnClickListener {
            // A missing tag, or one of another type, makes the click do nothing: it neither opens
            // a page nor reports.
            val model = it.getTag(R.id.key_model) as? RecordingOnTheListModel
            if (model != null) {
                // A null redirectUrl skips navigation, but the click is still reported.
                model.redirectUrl?.let { callback?.onOpenProfile(it) }
                MessageTracker.MessageReport.reportRecordingClick(ArrayMap<String, String>().apply {
                    // A missing recording id or tag text is sent as an empty string, so both keys
                    // are always present in the report.
                    put("recording_id", model.recordingId ?: "")
                    put("title", model.recordingTagList.getOrNullAt(0)?.text ?: "")
                })
            }
        }
        return vh
    }

    fun bindRecording(vh: RecordingViewHolder, model: RecordingOnTheListModel) {
        vh.itemView.setTag(R.id.key_model, model)
        vh.tvTitle.text = model.buildMessageContent(vh.tvTitle.context)

        loadCover(vh.ivCover, model.recordingCover)

        vh.tvSongName.text = model.songName.orEmpty()

        // Only the first tag is shown. When there is none the badge is hidden, and otherwise it is
        // made visible again because holders are reused.
        val tag = model.recordingTagList.getOrNullAt(0)
        if (tag == null) {
            vh.tvRankTag.visibility = View.GONE
        } else {
            vh.tvRankTag.visibility = View.VISIBLE
            vh.tvRankTag.setBackgroundResource(R.drawable.bg_feature_ractangle_gradient_vocal)
            vh.tvRankTag.text = tag.text.orEmpty()
        }
    }

    private fun loadCover(imageView: ImageView, url: String?) {
        val context = imageView.getContext()
        // For a finishing or destroyed Activity no load is started and the cover keeps its
        // previous image. Contexts that are not an Activity always load.
        if (context is Activity) {
            if (!ActivityUtils.isActivityFinishedOrDestroyed(context)) {
                loadImage(context = context,
                    url = url,
                    imageView = imageView)
            }
        } else {
            loadImage(context = context,
                url = url,
                imageView = imageView)
        }
    }

    private fun loadImage(context: Context, url: String?, imageView: ImageView) {
        // The placeholder also serves as the error image. The transformation rounds only the left
        // corners with radius 2 and margin 0, and dontAnimate shows the result without a fade.
        ImageLoader2.with(context)
                .load(url)
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .transform(RoundedCornersTransformation(2, 0, RoundedCornersTransformation.CornerType.LEFT))
                .dontAnimate()
                .into(imageView)
    }

    class RecordingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView by bindView(R.id.tv_title)
        val ivCover: ImageView by bindView(R.id.iv_cover)
        val tvSongName: TextView by bindView(R.id.tv_song_name)
        val tvRankTag: TextView by bindView(R.id.tv_rank_tag) //榜单信息
    }
}
