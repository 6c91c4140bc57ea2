/*
 * Renders a one-line footer row in a RecyclerView. The one-argument a override inflates
 * capturelib_bgm_search_no_more_data through createViewHolder. The two-argument a override hands
 * the holder and model to bind, which copies the text across. The TextView is looked up once per
 * holder, on first use.
 */
package com.quasato.lorrenia.capturelib.pickbgm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ResourceUtils

class SearchNoMoreDataAdapter : ItemDelegate<SearchNoMoreDataAdapter.SearchNoMoreDataModel, SearchNoMoreDataAdapter.SearchNoMoreDataViewHolder>() {
    override fun a(group: ViewGroup): SearchNoMoreDataViewHolder {
        return createViewHolder(group)
    }

    override fun a(holder: SearchNoMoreDataViewHolder, model: SearchNoMoreDataModel) {
        bind(holder, model)
    }

    fun createViewHolder(parent: ViewGroup) = SearchNoMoreDataViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.capturelib_bgm_search_no_more_data, parent, false)
    )

    class SearchNoMoreDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val content: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_content)
        }

        fun getContent() = content
    }

    class SearchNoMoreDataModel {
        @JvmField
        var type: Int = 0
        @JvmField
        var text: CharSequence? = null
    }

    fun bind(holder: SearchNoMoreDataViewHolder, model: SearchNoMoreDataModel) {
        // A null text clears the label, so a reused row does not show the previous text.
        holder.getContent().text = model.text
    }

}
