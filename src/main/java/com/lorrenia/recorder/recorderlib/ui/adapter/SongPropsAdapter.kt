package com.lorrenia.recorder.recorderlib.ui.adapter

import com.quavarex.lego.c_2
import com.lorrenia.recorder.recorderlib.ui.component.PropsController

class SongPropsAdapter : c_2() {

    var listener: PropsController.PropsListener? = null

    /**
     * The listener is read at each tap, so one assigned after construction still works; null drops
     * the event.
     */
    init {
        val contract = PropsController()
        contract.listener = object : PropsController.PropsListener {
            override fun onPropsItemSelected(propsItemId: Int, scrollPosition: Int, name: String?) {
                listener?.onPropsItemSelected(propsItemId, scrollPosition, name)
            }
        }
        a(contract)
    }
}
