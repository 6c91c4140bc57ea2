/*
 * Event wrapping a room label bean in a mutable field.
 */
package com.lorrenia.voicex.event

import com.lorrenia.voicex.bean.RoomLabelBean

class RoomLabelEvent(labelBean: RoomLabelBean) {
    /**
     * Exposed as a plain public field to Java callers, so it can be read or reassigned there
     * without accessors.
     */
    @JvmField
    var label = labelBean
}
