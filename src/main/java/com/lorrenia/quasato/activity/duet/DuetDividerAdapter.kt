/*
 * Shows a DuetDivider as a row inflated from item_duet_aggregate_divider; the bind override is
 * empty because DuetDivider holds no fields to display.
 */
package com.lorrenia.quasato.activity.duet

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.LegoComponent
import com.lorrenia.quasato.R

class DuetDividerAdapter : LegoComponent<DuetDividerHolder, DuetDivider>() {
    override fun a(parent: ViewGroup): DuetDividerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_duet_aggregate_divider, parent, false)
        return DuetDividerHolder(view)
    }

    override fun a(holder: DuetDividerHolder, model: DuetDivider) {
    }

}
