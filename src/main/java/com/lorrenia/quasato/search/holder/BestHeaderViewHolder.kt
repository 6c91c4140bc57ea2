/*
 * Binds a section header in the best-match search results, setting the title and applying the
 * fixed section title color again on every bind.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchBestHeaderViewModel

class BestHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mTvName: TextView by bindView(R.id.tv_name)
    fun bind(item: SearchBestHeaderViewModel) {
        mTvName.setTextColor(ResourceUtils.getColor(R.color.search_best_section_title_text_color))
        mTvName.setText(item.title)
    }
}
