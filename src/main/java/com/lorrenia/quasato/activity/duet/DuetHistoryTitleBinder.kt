/*
 * Inflates the header for the history section and shows the SectionTitle's title text in it.
 */
package com.lorrenia.quasato.activity.duet

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class DuetHistoryTitleBinder : d_2<DuetHistoryHolder, SectionTitle>() {
    override fun a(parent: ViewGroup): DuetHistoryHolder {
        return DuetHistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_duet_aggregate_history_title, parent, false))
    }

    override fun a(holder: DuetHistoryHolder, model: SectionTitle) {
        holder.title.text = model.title
    }
}
