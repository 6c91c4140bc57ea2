/*
 * Writes Booleans to a Parcel as one byte: 1 true, 0 false, and 2 null in the nullable form.
 */
package com.lorrenia.framework.utils.ext

import android.os.Parcel

fun Parcel.writeBoolean(value: Boolean) = writeByte(if (value) 1.toByte() else 0.toByte())
/**
 * Any byte other than 1 reads as false.
 */
fun Parcel.readBoolean() = 1.toByte() == readByte()

fun Parcel.writeNullableBoolean(value: Boolean?) {
    if (value == null) {
        writeByte(2.toByte())
    } else {
        writeBoolean(value)
    }
}

fun Parcel.readNullableBoolean() = when(readByte()) {
    0.toByte() -> false
    1.toByte() -> true
    else -> null
}
