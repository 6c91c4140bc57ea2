package com.lorrenia.recorder.recorderlib.ui.adapter

import com.quavarex.lego.c_2
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList

class ToggleAdapter : c_2() {

    var listener: CorrectSentenceList.ToggleListener? = null

    /**
     * The listener is read at each toggle, so one assigned after construction still works; null
     * drops the event.
     */
    init {
        val correctSentenceList = CorrectSentenceList()
        correctSentenceList.listener = object : CorrectSentenceList.ToggleListener {
            override fun onToggle(position: Int, selected: Boolean) {
                listener?.onToggle(position, selected)
            }
        }
        a(correctSentenceList)
    }
}
