/*
 * At construction, passes true and then a CheckableFriendComponent with source type 2 to the
 * inherited a method.
 */
package com.lorrenia.quasato.share

import android.content.Context
import com.quavarex.lego.c_2
import com.lorrenia.quasato.share.component.CheckableFriendComponent

class FriendShareComponentGroup(context: Context) : c_2() {

    init {
        a(true)
        a(CheckableFriendComponent(context).setSourceType(2))
    }
}
