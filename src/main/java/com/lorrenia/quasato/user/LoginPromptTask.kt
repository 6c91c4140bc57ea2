/*
 * A Runnable singleton that asks UserManager for a login prompt on the app instance and ignores
 * any errors.
 */
package com.lorrenia.quasato.user

import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors

internal object LoginPromptTask : Runnable {
    override fun run() {
        UserManager.requestLoginPrompt(App.INSTANCE).subscribeIgnoringErrors()
    }
}
