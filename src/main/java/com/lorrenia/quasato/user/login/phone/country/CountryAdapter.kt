/*
 * Shows PhoneNumberCountryModel rows in a RecyclerView and reports a tapped row to a
 * CountryListener. The two overrides named a pass their work to createHolder and bindHolder.
 */
package com.lorrenia.quasato.user.login.phone.country

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.phone.holder.CountryViewHolder
import com.lorrenia.quasato.user.login.phone.model.PhoneNumberCountryModel

class CountryAdapter(val listener: CountryListener) : d_2<RecyclerView.ViewHolder, PhoneNumberCountryModel>() {

    interface CountryListener {
        fun onCountrySelected(model: PhoneNumberCountryModel)
    }

    override fun a(group: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(group)
    }

    /**
     * The cast expects every holder to come from createHolder. A holder of any other type would
     * throw a ClassCastException.
     */
    override fun a(holder: RecyclerView.ViewHolder, data: PhoneNumberCountryModel) {
        bindHolder(holder as CountryViewHolder, data)
    }

    fun bindHolder(holder: CountryViewHolder, data: PhoneNumberCountryModel) {
        // Example: a model with code 44 shows "+44" in the code view, and the name is shown after
        // its emoji flag.
        holder.tvCountry.text = "${data.countryCodeEmoji} ${data.name}"
        holder.tvCode.text = "+${data.code}"
        // The click listener is set again on each bind, so a recycled row reports the data it
        // shows now.
        holder.itemView.setOnClickListener { 
            listener.onCountrySelected(data)
        }
    }

    fun createHolder(group: ViewGroup): CountryViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        return CountryViewHolder(LayoutInflater.from(group.context).inflate(R.layout.item_select_country, group, false))
    }
}
