package com.lorrenia.quasato.general.event

/**
 * Asks the family home's moments list to load again. Empty type with no fields; only its class identifies it.
 */
class TrendRefreshEvent
