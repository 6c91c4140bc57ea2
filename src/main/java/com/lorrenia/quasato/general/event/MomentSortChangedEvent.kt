package com.lorrenia.quasato.general.event

/**
 * The family moments' sort order changed. Empty type with no fields; only its class identifies it.
 */
class MomentSortChangedEvent
