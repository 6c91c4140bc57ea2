package com.lorrenia.quasato.user

/** What a login request was made for, as the login screens report it. */
object LoginSources {
    const val COMMENT = "comment"
    const val LIKE = "like"
}
