/*
 * A footer or spacer row in search results, chosen by its type code.
 */
package com.lorrenia.quasato.search.model

class SearchFooterViewModel(val type: Int) {
    companion object {
        const val HEAD_TYPE_TOPIC = 3
        const val HEAD_TYPE_SONG = 1
        const val HEAD_TYPE_USER = 2
        const val HEAD_TYPE_ARTIST = 4
        /**
         * SearchPostFragment inserts this type as the leading spacer row.
         */
        const val HEAD_TYPE_TOP_SPACE = 5
        const val HEAD_TYPE_BEST = 6
        const val HEAD_TYPE_TAGS = 7
    }
}
