/*
 * Shows the keywords of one SearchHotKeywords object, one row per keyword. The object can be
 * swapped through setData, which redraws the whole list. The row count, binding and taps all read
 * its listKeywordBeans, so a null object or a null list gives no rows.
 */
package com.lorrenia.quasato.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.bean.HotKeywordBean
import com.lorrenia.quasato.search.bean.SearchHotKeywords

/**
 * The hot search words; a tap reports the word.
 */
class SearchHotAdapter(private var hotKeywords: SearchHotKeywords?, private val listener: OnKeywordClickListener?) :
    RecyclerView.Adapter<SearchHotAdapter.KeywordHolder>() {

    fun interface OnKeywordClickListener {
        fun onKeywordClick(bean: HotKeywordBean)
    }

    fun setData(hotKeywords: SearchHotKeywords?) {
        this.hotKeywords = hotKeywords
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordHolder {
        val holder = KeywordHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyword, parent, false))
        // Bound once per holder, so a tap reads the keyword at the holder's current position in
        // the current data. A position outside the list reports nothing.
        holder.itemView.setOnClickListener {
            val position = holder.adapterPosition
            hotKeywords?.listKeywordBeans?.getOrNull(position)?.let { listener?.onKeywordClick(it) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: KeywordHolder, position: Int) {
        // If there is no entry at this position, the row's text is set to null.
        holder.keyword.text = hotKeywords?.listKeywordBeans?.getOrNull(position)?.keyword
    }

    override fun getItemCount(): Int = hotKeywords?.listKeywordBeans?.size ?: 0

    class KeywordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val keyword: TextView = view.findViewById(R.id.tv_keyword_item_search)
    }
}
