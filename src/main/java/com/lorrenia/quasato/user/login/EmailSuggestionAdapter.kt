/*
 * Offers email completions for an auto-complete field. The filter builds full addresses from the
 * typed text and the given domain list, then publishes them into the suggestions list. The
 * adapter's count, items and views all read that list, not the original items.
 */
package com.lorrenia.quasato.user.login

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

/**
 * Email的补全用的adapter
 *
 */
internal class EmailSuggestionAdapter constructor(
        context: Context, private val layoutResId: Int, private val items: Array<String>
) : ArrayAdapter<String>(context, layoutResId, items) {

    /**
     * Holds the current completions. It is replaced whole on each non-empty filter result, and it
     * is the list that count, getView and getItem read.
     */
    private var suggestions = ArrayList<String>()

    private val filter = object : Filter() {
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            // Null or empty input yields an empty FilterResults with null values and count 0.
            // publishResults ignores that, so the previous suggestions stay shown.
            if (sequence == null || sequence.isEmpty()) {
                return FilterResults()
            }
            with(sequence.toString()) {
                val result = ArrayList<String>()
                items.forEach {
                    if (contains("@")) {
                        if (this[this.length - 1] == '@') {
                            result.add("$this$it")
                        } else {
                            val sp = this.split("@")
                            if (it.contains(sp[1].lowercase())) {
                                result.add("${sp[0]}@$it")
                            }
                        }
                    } else {
                        // With no '@' typed yet, every domain is offered: "bob" becomes "bob@"
                        // followed by each entry.
                        result.add("$this@$it")
                    }
                }
                return FilterResults().also {
                    it.values = result
                    it.count = result.size
                }
            }

        }

        override fun convertResultToString(resultValue: Any?): CharSequence {
            return resultValue as String
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null && results.values is ArrayList<*> && results.count > 0) {
                suggestions.clear()
                suggestions = results.values as ArrayList<String>
                notifyDataSetChanged()
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        val current = suggestions[position]

        if (view is TextView) {
            view.textDirection = View.TEXT_DIRECTION_LOCALE
            view.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            view.text = current
        }

        return view
    }

    override fun getCount(): Int = suggestions.size

    override fun getItem(position: Int): String = getSuggestion(position)

    override fun getFilter(): Filter = filter

    public fun getSuggestion(position: Int): String {
        // An out-of-range position returns an empty string instead of throwing.
        if (suggestions.size <= position) return ""
        return suggestions[position]
    }
}
