/*
 * Immutable event holding a position and whether its summary displays.
 */
package com.lorrenia.quasato.playdetail.event

data class ExhibitSummaryDisplayEvent(val position: Int, val display: Boolean)
