package com.lorrenia.quasato.general.event

/**
 * Empty type with no fields; only its class identifies it.
 */
class PlaceholderH
