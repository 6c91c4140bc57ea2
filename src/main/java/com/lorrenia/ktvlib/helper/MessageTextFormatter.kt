package com.lorrenia.ktvlib.helper

import androidx.fragment.app.Fragment
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils

/**
 * A room comment as the room's chat shows it: its mentions and hashtags (the markup that the
 * comment box writes) as links.
 */
object MessageTextFormatter {
    @JvmStatic
    fun format(message: String?, fragment: Fragment?): CharSequence? = HashTagUtils.formatText(message, fragment?.context)
}
