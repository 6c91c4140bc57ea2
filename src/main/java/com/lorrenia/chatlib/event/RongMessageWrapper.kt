/*
 * Wraps a Rong Message with a position defaulting to 0 and a duration defaulting to -1;
 * @JvmOverloads lets Java call the constructor with one, two or three arguments.
 */
package com.lorrenia.chatlib.event

import io.rong.imlib.model.Message

class RongMessageWrapper @JvmOverloads constructor(
    val message: Message,
    val position: Int = 0,
    val duration: Int = -1
) {

    companion object
}
