package com.lorrenia.quasato.general.view.hashtag.model

/** A marked piece of text and the page it opens. */
class TextTag(val text: String?, val actionUrl: String?)
