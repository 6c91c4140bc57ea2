/*
 * Holds the country-name and dial-code text views of one country row. Both are looked up by id
 * from itemView through the bindView delegate.
 */
package com.lorrenia.quasato.user.login.phone.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvCountry: TextView by bindView(R.id.tv_country)
    val tvCode: TextView by bindView(R.id.tv_code)
}
