/*
 * Builds a list adapter whose base class is handed a BlockedUserDelegate, which forwards row taps
 * to the given listener, and a LoadingItemComponent.
 */
package com.lorrenia.quasato.profile.blocklist

import com.quavarex.lego.c_2
import com.lorrenia.common.component.LoadingItemComponent

class BlockedUserAdapter(callback: BlockedUserDelegate.Listener) : c_2() {
    init {
        a(true)
        b(true)
        a(BlockedUserDelegate(callback))
        a(LoadingItemComponent())
    }
}
