package com.lorrenia.quasato.playdetail.adapter2

/**
 * A row of the play detail list; LegoFactory compares it by its content.
 */
class PlayDetailDelegate {
    class PlayDetailModel(@JvmField var content: Any?)
}
