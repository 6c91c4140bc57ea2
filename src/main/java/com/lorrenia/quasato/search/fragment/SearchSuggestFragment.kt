/*
 * Shows a tappable list of search suggestions in a plain RecyclerView and turns a tap into a
 * search through the hosting activity. The host pushes each new list through setSuggestions, which
 * refills the shared suggestions list and redraws the adapter. The adapter reads that same list
 * for its count, its binding and its taps. The listener is taken from the context on attach and
 * dropped on detach, so a tap while detached starts no search.
 */
package com.lorrenia.quasato.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.local.SearchSuggestBean
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener

/**
 * The words suggested while the user types; a tap searches for the word (source 6, a
 * suggestion). [type] is the search screen it serves (1 the main search, 2 a profile's search).
 */
class SearchSuggestFragment : Fragment() {

    private var listener: OnSearchFragmentInteractionListener? = null
    private val suggestions = ArrayList<SearchSuggestBean>()
    private val adapter = SuggestAdapter()

    /**
     * Read from the arguments on each access. It falls back to 1 only when there are no arguments
     * at all; arguments without the key give Bundle's default of 0.
     */
    val type: Int
        get() = arguments?.getInt(KEY_TYPE) ?: 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves it null instead of failing, and taps
        // then do nothing.
        listener = context as? OnSearchFragmentInteractionListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            // The qualified this is needed because inside apply a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@SearchSuggestFragment.adapter
        }
    }

    /** Shows the suggestions for [key] in place of the previous ones. */
    fun setSuggestions(data: List<SearchSuggestBean>?, key: String?) {
        // The list is cleared and refilled in place because the adapter holds this same list. A
        // null data leaves it empty.
        suggestions.clear()
        data?.let { suggestions.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    private inner class SuggestAdapter : RecyclerView.Adapter<SuggestHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestHolder {
            val holder = SuggestHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyword, parent, false))
            holder.itemView.setOnClickListener {
                // The position is read at tap time, not bind time, so it follows later changes.
                // getOrNull turns a holder with no position (-1) into no search.
                suggestions.getOrNull(holder.adapterPosition)?.text?.let { listener?.performSearch(it, SOURCE_SUGGESTION) }
            }
            return holder
        }

        override fun onBindViewHolder(holder: SuggestHolder, position: Int) {
            holder.text.text = suggestions[position].text
        }

        override fun getItemCount(): Int = suggestions.size
    }

    private class SuggestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tv_keyword_item_search)
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val SOURCE_SUGGESTION = 6

        @JvmStatic
        fun newInstance(type: Int): SearchSuggestFragment = SearchSuggestFragment().apply {
            // The type travels in the arguments, so it is still there after the system recreates
            // the fragment.
            arguments = Bundle().apply { putInt(KEY_TYPE, type) }
        }
    }
}
