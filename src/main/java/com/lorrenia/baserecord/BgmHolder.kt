package com.lorrenia.baserecord

/**
 * The background music that the next capture starts with, when a page chose it before opening the
 * capture page; the capture page drops it when it closes. The pages of this version hand their
 * music on in the capture page's intent instead, so none is held.
 */
object BgmHolder {

    private var bgm: Any? = null

    @JvmStatic
    fun current(): Any? = bgm

    @JvmStatic
    fun clear() {
        bgm = null
    }
}
