/*
 * Carries a start and end pair; end defaults to 0 when omitted.
 */
package com.lorrenia.quasato.event

/**
 * 范围改变事件
 *
 */
class RangeEvent
(start: Int, end: Int = 0) {

    var start: Int = start
        private set

    var end: Int = end
        private set
}
