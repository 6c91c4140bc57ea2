/*
 * Lists the countries that have a name, sorted by CountryComparator and then by name, and binds
 * each to a row. A row shows a letter header only when it starts a run of names with a new first
 * letter, and a tap on it hands its item to onSelected. getLetterPosition lets an index bar jump
 * to a letter's first row.
 */
package com.lorrenia.quasato.country

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R

/**
 * The countries to choose from, by name (names starting A-Z first, CountryComparator), each row
 * showing the letter of its group where a group starts.
 */
class CountryAdapter(countries: List<CountryItem>, private val onSelected: (CountryItem) -> Unit) :
        RecyclerView.Adapter<CountryAdapter.CountryHolder>() {

    private val comparator = CountryComparator()
    /**
     * Countries with a null or empty name are dropped here, which the !! on displayName below
     * depend on. When the comparator calls two names equal, plain string order decides, so "Chad"
     * comes before "Chile".
     */
    private val items = countries.filter { !it.displayName.isNullOrEmpty() }
            .sortedWith(Comparator { a, b ->
                val byLetter = comparator.compare(a.displayName!!, b.displayName!!)
                if (byLetter != 0) byLetter else a.displayName!!.compareTo(b.displayName!!)
            })

    /** The first row of [letter]'s group; -1 when no name starts with it. */
    fun getLetterPosition(letter: String): Int =
            items.indexOfFirst { it.displayName!!.startsWith(letter, ignoreCase = true) }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CountryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_country, parent, false))

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        val item = items[position]
        val letter = item.displayName!!.substring(0, 1).uppercase()
        // The header shows when this is the first row or when the row above starts with another
        // letter, ignoring case. For "Chad" then "Chile", only Chad shows "C".
        val groupStart = position == 0 || !items[position - 1].displayName!!.startsWith(letter, ignoreCase = true)
        holder.letter.visibility = if (groupStart) View.VISIBLE else View.GONE
        holder.letter.text = letter
        holder.name.text = item.displayName
        // The listener is set again on each bind, so a reused holder always reports the item it
        // shows now.
        holder.itemView.setOnClickListener { onSelected(item) }
    }

    class CountryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val letter: TextView = view.findViewById(R.id.tv_country_letter)
        val name: TextView = view.findViewById(R.id.tv_country_name)
    }
}
