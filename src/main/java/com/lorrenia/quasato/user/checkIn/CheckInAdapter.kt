/*
 * Adapter for the check-in list. Its init passes one instance each of the award header, the
 * check-in view delegate, the title and the text component to a(...). It forwards taps on the
 * delegate's check-in button to listener.
 */
package com.lorrenia.quasato.user.checkIn

import android.view.View
import com.quavarex.lego.LegoAdapter
import com.lorrenia.common.component.TextComponent
import com.lorrenia.common.component.TitleComponent
import com.lorrenia.common.view.QuasaToButton

/**
 * 签到页面的 adapter
 */

class CheckInAdapter : LegoAdapter() {

    /**
     * Set by CheckInActivity in bindListeners. While it is null, check-in taps do nothing.
     */
    var listener: CheckInAdapterListener? = null;

    init {
        a(true)
        b(false)
        val signInDelegate = CheckInViewDelegate()
        // The click is read through listener at tap time, so a listener assigned after
        // construction still receives it.
        signInDelegate.setCheckInListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                listener?.onCheckInClick()
            }
        })
        a(AwardCountComponent())
        a(signInDelegate)
        a(TitleComponent())
        a(TextComponent())
    }


    interface CheckInAdapterListener {
        fun onCheckInClick()
    }
}
