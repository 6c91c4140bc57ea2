/*
 * Shows SearchTag-backed models as tag rows in a search result list, opening TagSongListActivity
 * on tap and logging taps and first showings as search_result events. Unlike the artist and song
 * adapters, the view holder keeps the bound SearchTag in a field instead of a view tag and handles
 * its own click. It receives the keyword once, when the create override builds it. bindView
 * records search_item_tag through recordShow for showings, and reportTagClick records the same
 * event name through record for taps, both with the same parameter keys.
 */
package com.lorrenia.quasato.search.adapter2

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.TagSongListActivity
import com.lorrenia.quasato.general.bean.SearchTag
import com.lorrenia.quasato.search.model.SearchBestTagsModel

class BestTagsAdapter(
    private var keyword: String?
) : TraceComponent<BestTagsAdapter.TagViewHolder, SearchBestTagsModel>(){

    override fun a(holder: TagViewHolder, model: SearchBestTagsModel) {
        holder.bind(model)
    }

    override fun a(parent: ViewGroup): TagViewHolder {
        // The keyword is copied into each holder here, so that holder's click logging and name
        // highlighting use the value the adapter held at creation.
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_tags_best, parent, false)
                .run { TagViewHolder(keyword, this) }
    }

    override fun bindView(holder: TagViewHolder, item: SearchBestTagsModel) {
        // isShow on the tag object limits the show event to one per tag, however often its row is
        // rebound.
        if (!item.value.isShow) {
            val location = IntArray(2)
            holder.itemView.getLocationInWindow(location)
            // Records when the row's top is above visibleTop or its bottom is above visibleBottom;
            // e.g. top 300 with height 200 against visibleBottom 1800 gives 500 < 1800, so the
            // event is sent.
            if (location[1] < ScreenUtils2.visibleTop() || location[1] + holder.itemView.height < ScreenUtils2.visibleBottom()) {
                item.value.isShow = true
                CollectionUtils.buildParams(
                    "tag_id", item.value.id,
                    "keyword", keyword,
                    "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                    "recommend", 0,
                    "tab", "all",
                    "index", item.value.getLogIndex()
                ).also { params ->
                    LogBypassBean(item.value.rInfo, "search_result", item.value.getLogIndex().toString()).fillMap(params)
                    EventLogger.getInstance().recordShow("search_result", "search_item_tag", null, params)
                }
            }
        }
    }

    class TagViewHolder(
        private val keyword: String?, itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val ivTagIcon: ImageView by bindView(R.id.iv_tag_icon)
        private val tvTagName: TextView by bindView(R.id.tv_tag_name)
        private val tvTagSongCount: TextView by bindView(R.id.tv_tag_song_count)

        /**
         * Null until bind runs, and the click listener does nothing while it is null.
         */
        private var tag: SearchTag? = null

        init {
            itemView.setOnClickListener {
                // The activity receives the tag's name under "name" and its id under "tagId"; the
                // click is logged after the launch.
                tag?.let { tag ->
                    it.context.startActivity(Intent(it.context, TagSongListActivity::class.java).putExtra("name", tag.name).putExtra("tagId", tag.id))
                    reportTagClick(tag, adapterPosition)
                }
            }
        }

        fun bind(item: SearchBestTagsModel) {
            item.value.let { tag ->
                this.tag = tag
                // When the context fails this check no load is started, and ivTagIcon keeps
                // whatever image it showed before.
                if (ActivityHelper.isActivityValid(itemView.context)) {
                    ImageLoader2.with(itemView.context).load(tag.profileImage)
                        .placeholder(R.drawable.song_place_holder)
                        .error(R.drawable.song_place_holder)
                        .into(ivTagIcon)
                }
                // Formats tag.songNum through the search_songs_count string resource.
                tvTagSongCount.text = ResourceUtils.getString(R.string.search_songs_count, tag.songNum)
                // The name is passed through StringUtils.highlightKeyword with the holder's
                // keyword and the control_tray_control color.
                tvTagName.text = StringUtils.highlightKeyword(tag.name, keyword, R.color.control_tray_control, false)
            }
        }

        /**
         * Sends the same keys as the show event in bindView, with search_key built as keyword plus
         * "_" plus LogConfig.lastUploadTime.
         */
        private fun reportTagClick(tag: SearchTag, position: Int) {
            val params = CollectionUtils.buildParams(
                "tag_id", tag.id,
                "keyword", keyword,
                "search_key", "${keyword}_${LogConfig.lastUploadTime}",
                "recommend", 0,
                "tab", "all",
                "index", tag.getLogIndex()
            )
            LogBypassBean(tag.rInfo, "search_result", tag.getLogIndex().toString()).fillMap(params)
            EventLogger.getInstance().record("search_result", "search_item_tag", null, params)
        }
    }
}
