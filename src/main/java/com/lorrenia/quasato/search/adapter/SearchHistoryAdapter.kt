/*
 * Shows search history entries from the adapter's own copy of the list, taken at construction or
 * through setData. isFolded caps the shown count at FOLDED_COUNT when there are more entries than
 * that, and setting it redraws the list. Click handlers are bound once per holder and read the
 * entry at the holder's current position.
 */
package com.lorrenia.quasato.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchHistoryBean

/**
 * The search history, newest first; a tap reports the entry. A long history folds to its first
 * rows until unfolded.
 */
class SearchHistoryAdapter(history: List<SearchHistoryBean>?, private val listener: HistoryItemClickListener?) :
    RecyclerView.Adapter<SearchHistoryAdapter.HistoryHolder>() {

    fun interface HistoryItemClickListener {
        fun OnClick(item: SearchHistoryBean)
    }

    private val items = ArrayList<SearchHistoryBean>()
    /**
     * Starts folded. With 10 entries, the list shows 6 rows while folded and 10 when unfolded.
     * With 4 entries it shows 4 either way.
     */
    var isFolded = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // The entries are copied, so later changes to the caller's list do not show until setData
        // is called.
        history?.let { items.addAll(it) }
    }

    fun setData(history: List<SearchHistoryBean>?) {
        items.clear()
        history?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /** More entries than the folded list shows. */
    fun isFoldable(): Boolean = items.size > FOLDED_COUNT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        val holder = HistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyword, parent, false))
        // The handler is set only once per holder, so the entry is looked up by the holder's
        // current position at tap time. getOrNull drops a tap when that position matches no entry.
        holder.itemView.setOnClickListener {
            items.getOrNull(holder.adapterPosition)?.let { listener?.OnClick(it) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        holder.name.text = items[position].name
    }

    /**
     * Folding only cuts off the tail: the first FOLDED_COUNT entries in list order stay visible.
     */
    override fun getItemCount(): Int = if (isFolded && isFoldable()) FOLDED_COUNT else items.size

    class HistoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_keyword_item_search)
    }

    private companion object {
        const val FOLDED_COUNT = 6
    }
}
