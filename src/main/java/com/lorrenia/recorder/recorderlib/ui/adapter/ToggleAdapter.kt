/*
 * Relays sentence toggles, with position and selected state, from one CorrectSentenceList built at
 * construction to the listener assigned afterwards. The listener is looked up at each toggle, so
 * it can be swapped at any time, and a null listener ignores the event.
 */
package com.lorrenia.recorder.recorderlib.ui.adapter

import com.quavarex.lego.c_2
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList

class ToggleAdapter : c_2() {

    var listener: CorrectSentenceList.SentenceToggleCallback? = null

    init {
        val correctSentenceList = CorrectSentenceList()
        correctSentenceList.listener = object : CorrectSentenceList.SentenceToggleCallback {
            override fun onSentenceToggled(position: Int, selected: Boolean) {
                listener?.onSentenceToggled(position, selected)
            }
        }
        a(correctSentenceList)
    }
}
