package com.lorrenia.quasato.user.model

/** Posted when the user's nv type (1: 18+, 2: under 18) changed. */
class NvTypeChangedEvent(val nvType: Int)
