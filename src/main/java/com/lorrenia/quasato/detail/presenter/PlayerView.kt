/*
 * Declares player UI callbacks, including a generic onEvent that takes an integer code and
 * optional arguments.
 */
package com.lorrenia.quasato.detail.presenter

interface PlayerView : ContentView2 {

    companion object

    fun onEvent(event: Int, vararg args: Any?)

    fun setVisible(visible: Boolean)

    fun showMessage(message: String)

    fun onDismiss()

    fun onFinish()
}
