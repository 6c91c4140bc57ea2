/*
 * Copies each change of the checkbox into the family card model the listener was created for.
 */
package com.lorrenia.quasato.user.adapter

import android.widget.CompoundButton

internal class FamilyCheckedListener(private val model: FamilyCardAdapter.FamilyCardModel) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        model.checked = isChecked
    }
}
