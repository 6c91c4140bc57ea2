/*
 * Click handler whose onClick does nothing; one shared instance is exposed as a static field.
 */
package com.lorrenia.quasato.profile

import android.view.View

internal class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}

    companion object {
        @JvmField val instance = NoOpClickListener()
    }
}
