/*
 * Adapts rank recording models into RecyclerView rows: the two `a` overrides forward to
 * createViewHolder and bindModel. Each holder gets one click listener at creation. That listener
 * reads the recording id from itemView.tag, which bindModel rewrites on every bind, so a recycled
 * row always opens the recording it currently shows. Binding restores the tag container's expanded
 * state from the Model, and RecordingExpandListener writes changes back into that same Model, so
 * the expansion outlives view recycling. The title line joins the title with a formatted date.
 */
package com.lorrenia.quasato.profile.rank

import android.app.Activity
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingRankTagBean
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.profile.logRecordingStart
import com.lorrenia.quasato.profile.logRecordingStop
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import java.util.concurrent.TimeUnit

class UserRankRecordingBinder(val source: String): d_2<RecyclerView.ViewHolder, Any>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: Any) {
        // Both casts throw if this binder is handed a holder or model of any other type.
        bindModel(holder as RecordingViewHolder, model as Model)
    }

    fun createViewHolder(parent: ViewGroup): RecordingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_rank_recording, parent, false)
        return RecordingViewHolder(view).apply {
            itemView.setOnClickListener {
                // A row whose tag is null or not a String ignores the click.
                val recordingId = it.tag as? String ?: return@setOnClickListener
                logRecordingStop()
                // The row's layout position is stored as a string in the trend log before the
                // player page is opened.
                PlayDataManager.setTrendLog(TweetTrendLogBean(source, layoutPosition.toString(), null, null, null))
                UrlRouter.openUrlForResult(
                    it.context,
                    DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(recordingId)
                )
            }
            tagContainer.setMaxRow(3)
        }
    }

    fun bindModel(holder: RecordingViewHolder, model: Model) {
        holder.itemView.tag = model.recordingId

        with(holder.tagContainer) {
            // The listener is detached first so that restoring the new model's state cannot be
            // reported to the listener that still holds the previously bound model.
            setExpandListener(null)
            setExpanded(model.isTagExpanded)
            setModels(model.tagList ?: emptyList())
            setExpandListener(RecordingExpandListener(model))
        }

        bindTimeLabel(holder.tvTitle, model.title, model.timestamp)

        loadCover(holder.ivCover, model.cover)

        logRecordingStart()
    }

    private fun bindTimeLabel(textView: TextView, title: String?, timestamp: String?) {
        // Falls back to the current time when the timestamp is missing or malformed
        val time = try {
            // The timestamp is read as seconds: "90" becomes 90 seconds, which is 90000 ms at
            // formatting. A null value falls back through the elvis operator, and a non-numeric
            // value falls back through the catch below.
            timestamp?.toLong() ?: TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        } catch (e: NumberFormatException) {
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        }
        val timeStr = " · ${DateUtils2.formatLocal(TimeUnit.SECONDS.toMillis(time), "dd/MM/yyyy")}"
        val sb = SpannableStringBuilder(title).append(timeStr)
        // The size span of 12 and the secondary colour apply only to the " · date" suffix; the
        // style span below applies to the title part.
        val builder = StringUtils.setSizeSpan(sb, timeStr, 12)
        val colored = StringUtils.setColorSpan(builder, timeStr, R.color.text_title_color_secondary)
        textView.text = ResourceUtils.formatText(StringUtils.setStyleSpan(colored, title, 1))
    }

    private fun loadCover(ivCover: ImageView, cover: String?) {
        val context = ivCover.context ?: return
        if (cover != null) {
            when (context) {
                is Activity -> {
                    // A destroyed activity skips the load entirely, so the view keeps whatever
                    // image it had.
                    if (!ActivityUtils.isActivityDestroyed(context))
                        ImageLoader2.with(context).load(cover).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).into(ivCover)
                }
                else -> ImageLoader2.with(context).load(cover).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).into(ivCover)
            }
        } else {
            // Only a null cover takes this branch; an empty string still goes through the image
            // loader.
            ivCover.setImageResource(R.drawable.song_place_holder)
        }
    }

    class RecordingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView by bindView(R.id.iv_cover)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tagContainer: UserRankRecordingTagLayout by bindView(R.id.tag_container)
    }

    /**
     * Defaults allow partial construction. isTagExpanded is the only mutable field, and because
     * this is a data class it also takes part in equality.
     */
    data class Model(
        @JvmField val recordingId: String? = "",
        @JvmField val cover: String? = "",
        @JvmField val title: String? = "",
        @JvmField val tagList: List<RecordingRankTagBean>? = null,
        @JvmField val timestamp: String? = null,
        @JvmField var isTagExpanded: Boolean = false)

    /**
     * Holds the Model bound at the time, so expansion changes are written back to the row data
     * rather than to the view.
     */
    class RecordingExpandListener(private val model: Model) : UserRankRecordingTagLayout.ExpandListener {
        override fun onExpandChanged(isExpanded: Boolean) {
            model.isTagExpanded = isExpanded
        }
    }
}
