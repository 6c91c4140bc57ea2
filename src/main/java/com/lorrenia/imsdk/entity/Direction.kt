/*
 * Maps message directions to integer codes; fromValue turns any code it does not know into
 * UNKNOWN.
 */
package com.lorrenia.imsdk.entity

enum class Direction constructor(val value: Int) {
    UNKNOWN(0),
    RECV(1),
    SEND(2);

    companion object {
        fun fromValue(value: Int): Direction {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
