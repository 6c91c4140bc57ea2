package com.lorrenia.quasato.general.event

/**
 * A family task changed: the family home reloads its task card. Empty type with no fields; only its class identifies it.
 */
class MissionUpdateEvent
