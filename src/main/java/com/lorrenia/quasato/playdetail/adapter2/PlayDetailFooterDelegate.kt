package com.lorrenia.quasato.playdetail.adapter2

/**
 * The footer row of the play detail list; LegoFactory compares it by title and count.
 */
class PlayDetailFooterDelegate {
    class FooterModel(@JvmField var title: String?, @JvmField var count: Int)
}
