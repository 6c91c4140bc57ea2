/*
 * Binds a topic search row: the topic name is first put into the topic template string and then
 * highlighted against the keyword, and the post count line appears only for a positive hot number.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.util.NumberFormatter

class SearchTopicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val tvDes: TextView by bindView(R.id.tv_topic_posts)

    val tvName: TextView by bindView(R.id.tv_topic_name)

    fun bind(item: TopicModel, keyword: String?) {
        tvName.text = StringUtils.highlightKeyword(ResourceUtils.getString(R.string.topic_template, item.name), keyword, R.color.control_tray_control, false)

        // A hotNum of zero or below hides the count with GONE; otherwise NumberFormatter produces
        // the text placed into the count string.
        if (item.hotNum > 0) {
            tvDes.visibility = View.VISIBLE
            val hotNumStr = NumberFormatter.format(item.hotNum)

            tvDes.text = ResourceUtils.getString(R.string.search_topic_post_count, hotNumStr)
        } else {
            tvDes.visibility = View.GONE
        }
    }
}
