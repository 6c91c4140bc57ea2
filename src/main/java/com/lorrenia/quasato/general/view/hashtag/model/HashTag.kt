package com.lorrenia.quasato.general.view.hashtag.model

/** A hashtag in a text: its name and the page it opens. */
class HashTag(val tagName: String?, val url: String?)
