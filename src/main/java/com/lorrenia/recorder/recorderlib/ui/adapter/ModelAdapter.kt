/*
 * Relays model choices from one MicrophoneChooseContract, created when the adapter is built, to
 * the listener assigned later. The listener is read on every callback, so it can be set, replaced
 * or cleared at any time.
 */
package com.lorrenia.recorder.recorderlib.ui.adapter

import com.quavarex.lego.c_2
import com.lorrenia.recorder.recorderlib.ui.component.MicrophoneChooseContract

class ModelAdapter : c_2() {

    var listener: MicrophoneChooseContract.ModelListener? = null

    init {
        val microContract = MicrophoneChooseContract()
        microContract.listener = object : MicrophoneChooseContract.ModelListener {
            override fun onModelSelected(model: String) {
                listener?.onModelSelected(model)
            }
        }
        a(microContract)
    }
}
