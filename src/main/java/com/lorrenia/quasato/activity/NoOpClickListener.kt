/*
 * A click listener that does nothing, used to swallow taps.
 */
package com.lorrenia.quasato.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) { }
}
