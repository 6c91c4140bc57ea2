package com.lorrenia.quasato.detail.event

/** Posted after a tweet shown in an exhibit was shared. */
class ExhibitEvent(val tweetId: String?)
