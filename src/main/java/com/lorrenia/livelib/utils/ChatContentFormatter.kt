package com.lorrenia.livelib.utils

import com.lorrenia.quasato.general.view.hashtag.HashTagUtils

/** A chat comment as the room shows it: its mentions' markup as "@name", its hashtags marked. */
object ChatContentFormatter {
    @JvmStatic
    fun format(content: String?): CharSequence = HashTagUtils.formatText(content, null) ?: ""
}
