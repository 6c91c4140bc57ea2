package com.lorrenia.livelib.room.task

import com.lorrenia.livelib.bean.LiveAnchorTaskBean
import com.lorrenia.livelib.room.helper.AnchorTaskHelper

/** The animation of a finished host task: where it is kept, and its download for a later task. */
object AnchorTaskAnimHelper {

    /** The file of the animation at [url] (it may not be downloaded yet); empty without a url. */
    fun getAnimationPath(url: String?): String =
        if (url.isNullOrEmpty()) "" else AnchorTaskHelper.animationFile(url).absolutePath

    /** Downloads [task]'s finish animation unless it is there. */
    fun downloadAnimation(task: LiveAnchorTaskBean?) {
        AnchorTaskHelper.getAnimationPath(task?.finishAnimation).subscribe({}, {})
    }
}
