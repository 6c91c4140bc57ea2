package com.lorrenia.quasato.online.bean

/**
 * The gateway's user_level_exp_increase message: the experience gained, and whether every task of
 * the day is finished.
 */
class ExpIncreaseBean {
    var exp: Int = 0
    var isAllFinished: Boolean = false
}
