/*
 * Reports whether a fragment with the given tag is currently visible. A null manager, an empty tag
 * or a tag with no fragment all give false.
 */
package com.lorrenia.quasato.online.party

import android.text.TextUtils
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    /**
     * 是否有一个 Fragment 正在显示
     */
    @JvmStatic
    fun isFragmentShowing(fragmentManager: FragmentManager?, tag: String): Boolean {
        return if (fragmentManager == null || TextUtils.isEmpty(tag)) {
            false
        } else {
            val f = fragmentManager.findFragmentByTag(tag)
            // Fragment.isVisible also requires the fragment to be added and not hidden, so a
            // fragment that is attached but hidden counts as not showing.
            return if (f != null && f.isVisible) {
                true
            } else false
        }
    }
}
