/*
 * RecyclerView holder for the family "about" row, exposing its title text and about view by
 * resource id.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R

class FamilyAboutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val vTitle: TextView by bindView(R.id.title)
    val vAbout: View by bindView(R.id.about)
}
