package com.lorrenia.quasato.message.task

import android.view.View
import com.lorrenia.quasato.general.view.hashtag.HashtagSpan

/**
 * Click handler of a name span in a message or comment text: a click runs the given task.
 */
class MessageSpanHandler(private val task: Runnable) : HashtagSpan.HashtagClickListener {
    override fun onClick(widget: View, text: String) {
        task.run()
    }
}
