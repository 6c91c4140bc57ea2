package com.lorrenia.quasato.ktvinterfacelib.event

/** A change of the party rooms on the bus: the family home, which lists its family's rooms, loads again. */
class KtvInterfaceEvent
