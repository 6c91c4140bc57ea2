/*
 * Runnable singleton that, when run, finishes post activities through PostActivityFinisher.
 */
package com.lorrenia.quasato.common.state

import com.lorrenia.quasato.lofter.post.PostActivityFinisher

object PostCleanupTask : Runnable {
    override fun run() {
        PostActivityFinisher.finishPostActivities()
    }
}
