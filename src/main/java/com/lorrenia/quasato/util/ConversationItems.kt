package com.lorrenia.quasato.util

import com.lorrenia.quasato.bean.ConfigBean

/**
 * The app configuration that the conversation (message) list items were last given; it is updated
 * each time a configuration is applied.
 */
object ConversationItems {

    @Volatile
    var config: ConfigBean? = null
        private set

    fun update(config: ConfigBean) {
        this.config = config
    }
}
