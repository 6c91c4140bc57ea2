package com.lorrenia.quasato.general.view.hashtag.model

/** A mention in a text: the shown name and the user's id. */
class AtTag(val nickname: String?, val userId: String?)
