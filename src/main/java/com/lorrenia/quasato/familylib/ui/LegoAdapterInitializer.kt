/*
 * Returns a new LegoAdapter each time createAdapter is called.
 */
package com.lorrenia.quasato.familylib.ui

import com.quavarex.lego.LegoAdapter

object LegoAdapterInitializer {
    fun createAdapter(): LegoAdapter {
        return LegoAdapter()
    }
}
