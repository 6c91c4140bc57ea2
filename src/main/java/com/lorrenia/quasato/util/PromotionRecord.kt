package com.lorrenia.quasato.util

import com.lorrenia.quasato.bean.RequestBean.OpenPromotionDialogBean

/**
 * What the app remembers of one promotion popup: its id, when it was last shown and how often.
 * The popup itself ([bean]) is attached while a response is being looked at and is not kept in the
 * cache.
 */
class PromotionRecord(var bean: OpenPromotionDialogBean?) {
    var id: String? = bean?.id
    var lastShownTime: Long = 0
    var showCount: Int = 0
}
