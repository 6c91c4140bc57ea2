/*
 * Lets the history callback decide whether a checkbox change may go ahead, and shows the
 * report-limit toast when it refuses.
 */
package com.lorrenia.ktvlib.comment

import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.HistoryCallback
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.InterceptableCheckBox

class CheckLimitListener(private val listener: HistoryCallback) : InterceptableCheckBox.OnCheckLimitListener {
    override fun onCheckLimit(checked: Boolean): Boolean {
        val confirmExit: Boolean = listener.confirmExit(checked)
        if (!confirmExit) {
            showToastResId(R.string.report_limit_notice)
        }
        // The callback's answer is returned unchanged, so false is exactly the case in which the
        // toast appeared.
        return confirmExit
    }
}
