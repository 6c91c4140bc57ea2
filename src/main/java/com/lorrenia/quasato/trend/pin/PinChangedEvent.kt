package com.lorrenia.quasato.trend.pin

/**
 * Published after a pin request succeeds; source is the publisher's getPageName().
 */
class PinChangedEvent(
    val targetId: String?,
    val pinned: Boolean,
    private val type: Int,
    val source: String
) {

}
