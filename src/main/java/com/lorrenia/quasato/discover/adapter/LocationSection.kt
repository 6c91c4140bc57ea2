package com.lorrenia.quasato.discover.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.discover.bean.CountryBean

/**
 * One continent of the country picker: a header with its title, then a row per country; tapping a
 * country hands it to the listener.
 */
class LocationSection(private val countries: List<CountryBean>?, val title: String?,
                      private val listener: OnCountryClickListener) {

    interface OnCountryClickListener {
        fun onCountryClick(data: CountryBean)
    }

    /** The number of country rows (the header not counted). */
    fun getContentItemsTotal(): Int = countries?.size ?: 0

    fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TextHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location_section_header, parent, false))

    fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as TextHolder).text.text = title
    }

    fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TextHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location_country, parent, false))

    fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val country = countries?.getOrNull(position) ?: return
        (holder as TextHolder).text.text = country.name
        holder.itemView.setOnClickListener { listener.onCountryClick(country) }
    }

    class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.txt_name)
    }
}
