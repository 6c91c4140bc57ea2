package com.lorrenia.quasato.general.view.hashtag.model

/** A link in a text: the address it opens. */
class LinkTag(val linkUrl: String?)
