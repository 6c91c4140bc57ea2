/*
 * Subclass of c_2 whose constructor hands a new AvatarDelegate to a.
 */
package com.lorrenia.quasato.test.avatar

import com.quavarex.lego.c_2

class AvatarAdapter : c_2() {

    init {
        a(true)
        a(AvatarDelegate())
    }
}
