/*
 * Shows a search result tag with an icon, a highlighted name and a song count, and opens the tag's
 * song list when the row is tapped. bind stores the tag in currentTag, and the click listener set
 * once in init reads it, so a tap before the first bind does nothing. Each tap also logs a click
 * event with the keyword, position and recommendation info, then asks for an asynchronous log
 * upload.
 */
package com.lorrenia.quasato.search.holder

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.lorrenia.common.view.avatar.AvatarTransformation
import com.lorrenia.framework.App
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.bumptech.glide.RequestBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchTag
import com.lorrenia.quasato.search.adapter.BaseSearchAdapter
import com.lorrenia.quasato.activity.TagSongListActivity

class SearchTagHolder(private val keyword: String?, itemView: View, private val logPage: String?, val sourceName: String) : BaseSearchAdapter.SearchBaseViewHolder(itemView) {

    /**
     * Null until the first bind and replaced on each bind, so a click always acts on the tag
     * currently shown.
     */
    private var currentTag: SearchTag? = null

    private val ivTagIcon: ImageView by bindView(R.id.search_item_tag_icon)

    private val tvTagName: TextView by bindView(R.id.search_item_tag_name)

    private val tvTagSongCount: TextView by bindView(R.id.search_item_tag_song_count)

    // Local placeholder image request, passed along when loading the tag icon
    private var placeholderRequest: RequestBuilder<Drawable> = ImageLoader2.with(App.INSTANCE)
        .load(R.drawable.song_place_holder)
        .transform(
            CenterCrop(),
            AvatarTransformation(Color.WHITE, 0f)
        )

    init {
        itemView.setOnClickListener {
            currentTag?.let { tag ->
                it.context.startActivity(Intent(it.context, TagSongListActivity::class.java).putExtra("name", tag.name).putExtra("tagId", tag.id))
                // For the search_result source the logged index is the holder's adapter position;
                // for any other source it is the logIndex carried by the tag.
                logTagClick(tag, if (sourceName == "search_result") adapterPosition else tag.logIndex)
            }
        }
    }

    private fun logTagClick(item: SearchTag?, position: Int) {
        // Tags with a null or empty id are not logged.
        if (item != null && !TextUtils.isEmpty(item.id)) {
            // search_key joins the keyword and the last upload time with an underscore, so keyword
            // a and time 100 give a_100; a null keyword becomes the text null.
            val params = CollectionUtils.createMap(
                "tag_id", item.id,
                "keyword", keyword,
                "search_key", keyword + "_" + LogConfig.lastUploadTime,
                "recommend", 0,
                "tab", "tag",
                "index", position
            )
            // 设置目前log中用于统计的rInfo
            val logBypassBean = LogBypassBean(item.rInfo, logPage, position.toString())
            logBypassBean.fillMap(params)
            EventLogger.getInstance().logClick(logPage, "search_item_tag", null, params)
            LogManager.uploadLogAsync()
        }
    }

    fun bind(item: SearchTag) {
        currentTag = item
        // The icon is loaded only when the view's context passes the validity check, with the
        // placeholder request used as the thumbnail while the profile image loads.
        if (ActivityHelper.checker.isContextValid(itemView.context)) {
            ImageLoader2.with(itemView.context)
                .load(item.profileImage)
                .thumbnail(placeholderRequest)
                .transform(AvatarTransformation(Color.WHITE, 0f))
                .into(ivTagIcon)
        }
        // The song count and name are set whether or not that check passed.
        tvTagSongCount.text = ResourceUtils.getString(R.string.search_songs_count, item.songNum)
        tvTagName.text = StringUtils.highlightKeyword(item.name, keyword,
            R.color.control_tray_control, false)
    }

}
