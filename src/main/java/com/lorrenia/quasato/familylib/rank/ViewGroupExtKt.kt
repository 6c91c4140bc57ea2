/*
 * Trims a ViewGroup's trailing children so at most size remain.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.ViewGroup

fun ViewGroup.trimChildTo(size: Int) {
    while (childCount > size) {
        removeViewAt(size)
    }
}
