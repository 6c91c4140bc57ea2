/*
 * Builds a PropsAdapter, passes it to the superclass's a, and forwards each of its item clicks to
 * callback, dropping a click while callback is null.
 */
package com.quasato.lorrenia.capturelib.capture.ui.adapter

import com.quavarex.lego.c_2
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter

class CaptureModeController : c_2() {

    init {
        val adapter = PropsAdapter()
        adapter.listener = object : PropsAdapter.PropsClickListener {
            override fun onItemClick(position: Int, type: Int, data: String?) {
                callback?.onItemClick(position, type, data)
            }
        }
        a(adapter)
    }

    var callback: PropsAdapter.PropsClickListener? = null
}
