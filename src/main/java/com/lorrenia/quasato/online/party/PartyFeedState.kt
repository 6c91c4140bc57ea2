/*
 * Keeps one private flag, initially false, that setEnabled overwrites.
 */
package com.lorrenia.quasato.online.party

object PartyFeedState {

    private var enabled: Boolean = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
