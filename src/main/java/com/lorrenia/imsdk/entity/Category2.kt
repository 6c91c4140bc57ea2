package com.lorrenia.imsdk.entity

/**
 * The kind of conversation a session or missive belongs to.
 */
enum class Category2(val value: Int) {
    UNKNOWN(0),
    SINGLE(1),
    GROUP(2);

    companion object {
        // Unrecognised values map to UNKNOWN instead of throwing.
        fun from(value: Int): Category2 = values().firstOrNull { it.value == value } ?: UNKNOWN

        fun fromInt(value: Int): Category2 = from(value)
    }
}
