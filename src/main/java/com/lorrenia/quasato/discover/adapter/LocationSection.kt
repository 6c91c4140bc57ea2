package com.lorrenia.quasato.discover.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.discover.bean.CountryBean
import com.lorrenia.quasato.general.view.recyclerview.loadstate.HeaderLoadStateAdapter

/**
 * One continent of the country picker: a header with its title, then a row per country; tapping a
 * country hands it to the listener.
 */
class LocationSection(private val countries: List<CountryBean>?, val title: String?,
                      private val listener: OnCountryClickListener) : HeaderLoadStateAdapter(R.layout.item_location_section_header) {

    interface OnCountryClickListener {
        fun onCountryClick(data: CountryBean)
    }

    /** The number of country rows (the header not counted). */
    override fun getContentCount(): Int = countries?.size ?: 0

    /** The header is bound once, as it is made (the section adapter binds no header). */
    override fun createHeaderHolder(view: View): RecyclerView.ViewHolder =
        TextHolder(view).apply { text.text = title }

    override fun onCreateContentHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TextHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location_country, parent, false))

    override fun onBindContent(holder: RecyclerView.ViewHolder, position: Int) {
        val country = countries?.getOrNull(position) ?: return
        (holder as TextHolder).text.text = country.name
        holder.itemView.setOnClickListener { listener.onCountryClick(country) }
    }

    class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.txt_name)
    }
}
