/*
 * Hands a duet entry source to a later reader through a sticky RxBus event, which post replaces
 * and fetch consumes once.
 */
package com.lorrenia.quasato.general.event

import com.lorrenia.framework.utils.rx.RxBus

class DuetSourceEvent(
    val entrance: String? = "",
    var rInfo: String? = "",
    var duetSource: String? = "") {

    companion object {
        // Reads the sticky event, if any, and clears it from the bus
        fun fetch(): DuetSourceEvent? {
            // Stays null unless the subscription delivers an event before dispose runs.
            var result: DuetSourceEvent? = null
            RxBus.getInstance()
                .toObservableSticky(DuetSourceEvent::class.java)
                .subscribe {
                    result = it
                }
                .dispose()
            RxBus.getInstance()
                .removeStickyEvent(DuetSourceEvent::class.java)

            return result
        }

        fun post(entrance: String, rInfo: String = "", duetSource: String = "") {
            // Clears any earlier sticky event of this type before posting the new one.
            RxBus.getInstance()
                .removeStickyEvent(DuetSourceEvent::class.java)
            RxBus.getInstance()
                .postSticky(DuetSourceEvent(entrance, rInfo, duetSource))
        }
    }
}
