/*
 * Holds one read-only flag saying whether a state is active.
 */
package com.lorrenia.quasato.playmanager.ui.floating

class StateFlag(
    val active: Boolean
)
