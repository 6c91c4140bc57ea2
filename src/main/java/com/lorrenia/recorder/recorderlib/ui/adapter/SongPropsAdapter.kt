/*
 * Relays item taps from one PropsAdapter, created when this adapter is built, to its own listener.
 * The listener is read at each tap, so setting it after construction still works, and a null
 * listener drops the tap.
 */
package com.lorrenia.recorder.recorderlib.ui.adapter

import com.quavarex.lego.c_2
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter

class SongPropsAdapter : c_2() {

    var listener: PropsAdapter.PropsClickListener? = null

    init {
        val contract = PropsAdapter()
        contract.listener = object : PropsAdapter.PropsClickListener {
            override fun onItemClick(propsItemId: Int, scrollPosition: Int, name: String?) {
                listener?.onItemClick(propsItemId, scrollPosition, name)
            }
        }
        a(contract)
    }
}
