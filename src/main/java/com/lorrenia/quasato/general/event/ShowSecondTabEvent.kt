package com.lorrenia.quasato.general.event

/**
 * Asks the family home to show its second tab. Empty type with no fields; only its class identifies it.
 */
class ShowSecondTabEvent
