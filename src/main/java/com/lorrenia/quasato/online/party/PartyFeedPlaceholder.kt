package com.lorrenia.quasato.online.party

/**
 * Declares an empty class with no state or behavior.
 */
class PartyFeedPlaceholder
