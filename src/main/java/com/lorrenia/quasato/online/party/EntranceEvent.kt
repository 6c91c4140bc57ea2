/*
 * Holds the integer type code that PartyFeedManager posts when an entrance animation is ready.
 */
package com.lorrenia.quasato.online.party

class EntranceEvent(@JvmField var type: Int)
