/*
 * Holds a single TextView, bound by the tv_visitor_total id through bindView, for a row showing a
 * visitor total.
 */
package com.lorrenia.quasato.message.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class VisitorTotalHolder(
    view: View
): RecyclerView.ViewHolder(view) {

    val tv_visitor_total: TextView by bindView(R.id.tv_visitor_total)
}
