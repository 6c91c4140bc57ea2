package com.lorrenia.imsdk.internal

// Turns a name into a "name=?" placeholder clause.
@Suppress("NOTHING_TO_INLINE")
internal inline fun String.toPlaceholder(): String {
    // For example "id" gives "id=?"; the name is not quoted or escaped.
    return "$this=?"
}
