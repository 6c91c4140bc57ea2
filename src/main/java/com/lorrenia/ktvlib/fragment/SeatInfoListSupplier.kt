package com.lorrenia.ktvlib.fragment

import com.lorrenia.quasato.ktv.bean.SeatInfo

/**
 * A function object that returns a fresh ArrayList<SeatInfo> with initial capacity 8 on every
 * invoke.
 */
internal object SeatInfoListSupplier : () -> ArrayList<SeatInfo> {
    override fun invoke(): ArrayList<SeatInfo> = createList()

    fun createList() = ArrayList<SeatInfo>(8)
}
