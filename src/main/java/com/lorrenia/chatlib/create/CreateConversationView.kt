package com.lorrenia.chatlib.create

interface CreateConversationView {

    /**
     * A null query is allowed. The activity ignores it and runs no search.
     */
    fun searchFor(query: String?)

}
