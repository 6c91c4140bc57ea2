/*
 * A duet card with an item id, used for click logging, and start and end margins in pixels that
 * DuetHistoryBinder applies.
 */
package com.lorrenia.quasato.activity.duet

class DuetItemModel : DuetCard() {
    private var itemId: String? = null

    var marginStart: Int = 0

    var marginEnd: Int = 0

    fun getItemId(): String? {
        return itemId
    }

    fun setItemId(itemId: String?) {
        this.itemId = itemId
    }
}
