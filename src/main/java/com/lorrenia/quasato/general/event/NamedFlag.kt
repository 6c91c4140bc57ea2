package com.lorrenia.quasato.general.event

/**
 * Pairs a name that may be null with an on/off value.
 */
class NamedFlag(
    val name: String?,
    val enabled: Boolean,
)
