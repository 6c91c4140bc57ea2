/*
 * Combines the location and hidden-location row adapters into one list adapter, giving both the
 * same click listener so their row clicks reach one handler.
 */
package com.lorrenia.quasato.publish.edit.location

import com.quavarex.lego.c_2

class UpdateRecordLocationAdapter(listener: OnItemClickListener) : c_2() {
    init {
        a(true)
        b(false)
        a(LocationAdapter(listener))
        a(HideLocationAdapter(listener))
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: Any)
    }
}
