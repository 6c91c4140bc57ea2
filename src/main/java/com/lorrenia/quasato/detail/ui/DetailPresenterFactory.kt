/*
 * Supplies a new RepostEventController on each call, either through create or by invoking the
 * object as a function.
 */
package com.lorrenia.quasato.detail.ui

import com.lorrenia.quasato.detail.ui.events.RepostEventController

object DetailPresenterFactory : () -> RepostEventController {

    override operator fun invoke() = create()

    fun create(): RepostEventController {
        return RepostEventController()
    }

}
