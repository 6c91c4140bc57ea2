/*
 * Helpers that tolerate null lists and arrays: emptiness checks, index reads that give null rather
 * than throwing, an element-by-element list comparison and removal of matching elements through
 * the list's own iterator.
 */
package com.lorrenia.framework.utils.ext

fun <T> Collection<T>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

fun <T> Array<T>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

fun <E> List<E>.getSafe(index: Int): E? = this.getOrNull(index)

fun <T> List<T>?.getOrNullAt(index: Int?): T? =
    if (this == null || this.isEmpty() || index == null || index < 0 || index >= this.size) {
        null
    } else {
        get(index)
    }


fun <T> List<T>?.isSameContent(another: List<T>?): Boolean {
    if (this == another) return true
    // A null list against an empty one gives false.
    if (this.isNullOrEmpty() || another.isNullOrEmpty()) return false
    if (this!!.size != another!!.size) return false
    for (i in 0 until size) {
        if (this[i] != another[i]) return false
    }
    return true
}

inline fun <T> MutableList<T>.removeSafe(filter: (T) -> Boolean) { iterator().apply { while (hasNext()) if(filter(next())) remove() } }
