/*
 * Binds a search section header row: the title always gets the section title color, and the
 * secondary text view shows the action label only when one is present.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchAllHeaderViewModel

class SearchAllHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mTvName: TextView by bindView(R.id.tv_name)

    val mTvMore: TextView by bindView(R.id.tv_more)

    fun bind(item: SearchAllHeaderViewModel) {
        mTvName.setTextColor(ResourceUtils.getColor(R.color.search_section_title_text_color))
        mTvName.text = item.title
        // A null or empty action hides the view with GONE, so it takes no space in the row.
        if (item.action.isNullOrEmpty()) {
            mTvMore.visibility = View.GONE
        } else {
            mTvMore.text = item.action
            mTvMore.visibility = View.VISIBLE
        }
    }
}
