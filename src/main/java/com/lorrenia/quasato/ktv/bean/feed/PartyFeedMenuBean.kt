package com.lorrenia.quasato.ktv.bean.feed

/**
 * The menu block of the party feed.
 */
class PartyFeedMenuBean
