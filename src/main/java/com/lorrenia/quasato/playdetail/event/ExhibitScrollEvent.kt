/*
 * Holds integer position, expected and state; data class gives value equality.
 */
package com.lorrenia.quasato.playdetail.event

data class ExhibitScrollEvent(val position: Int, val expected: Int, val state: Int)
