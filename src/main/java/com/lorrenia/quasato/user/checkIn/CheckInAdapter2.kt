/*
 * Initializer passes two flags, then one CheckInAwardDelegate and one CheckInViewDelegate, to
 * inherited methods.
 */
package com.lorrenia.quasato.user.checkIn

import com.quavarex.lego.c_2

/**
 *
 * 签到适配器
 */
class CheckInAdapter2 : c_2() {
    init {
        a(true)
        b(false)
        a(CheckInAwardDelegate())
        a(CheckInViewDelegate())
    }
}
