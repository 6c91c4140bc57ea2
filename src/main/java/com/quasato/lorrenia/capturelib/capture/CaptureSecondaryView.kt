/*
 * Empty view contract for the secondary panel, adding nothing to MvpView.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.framework.fragment.mvp.MvpView

interface CaptureSecondaryView : MvpView {
}
