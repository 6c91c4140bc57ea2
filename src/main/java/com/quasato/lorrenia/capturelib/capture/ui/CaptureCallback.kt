/*
 * Callbacks that report a chosen props item with its category, or a chosen effect name.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import com.lorrenia.quasato.general.db.props.PropsDBModel

interface CaptureCallback {
    fun onItemChosen(effectItem: PropsDBModel, category: String)
    fun onNameChosen(effectName: String)
}
