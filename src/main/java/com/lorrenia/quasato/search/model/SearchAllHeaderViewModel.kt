/*
 * A section header row in combined search results, with a title and optional action.
 */
package com.lorrenia.quasato.search.model

class SearchAllHeaderViewModel(val type: Int, val title: CharSequence, val action: String?) {

    /**
     * These codes differ from SearchFooterViewModel's: here 5 means posts.
     */
    companion object {
        const val HEAD_TYPE_TOPIC = 3
        const val HEAD_TYPE_SONG = 1
        const val HEAD_TYPE_USER = 2
        const val HEAD_TYPE_ARTIST = 4
        const val HEAD_TYPE_POST = 5
        const val HEAD_TYPE_TAGS = 6
    }
}
