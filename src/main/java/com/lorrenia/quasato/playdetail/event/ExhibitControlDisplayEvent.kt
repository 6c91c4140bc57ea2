/*
 * Immutable event holding a position and whether controls display.
 */
package com.lorrenia.quasato.playdetail.event

data class ExhibitControlDisplayEvent(val position: Int, val display: Boolean)
