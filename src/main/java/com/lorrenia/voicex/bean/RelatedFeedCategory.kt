/*
 * Pairs an integer type, with TYPE_ constants 0 to 2 for admin, follow and history lists, with
 * optional name and deeplink.
 */
package com.lorrenia.voicex.bean

class RelatedFeedCategory(@JvmField var type: Int, @JvmField var name: String? = null, @JvmField var deeplink: String? = null) {
    companion object {
        const val TYPE_ADMIN_LIST = 0
        const val TYPE_FOLLOW_LIST = 1
        const val TYPE_HISTORY_LIST = 2
    }
}
