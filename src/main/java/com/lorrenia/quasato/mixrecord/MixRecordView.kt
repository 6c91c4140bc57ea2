/*
 * Receives the mode names to display, or null for none.
 */
package com.lorrenia.quasato.mixrecord

import com.lorrenia.framework.fragment.mvp.MvpView

interface MixRecordView : MvpView {
    fun showModes(modes: Array<String>?)
}
