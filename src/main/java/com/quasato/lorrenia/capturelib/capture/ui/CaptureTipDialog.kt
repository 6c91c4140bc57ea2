package com.quasato.lorrenia.capturelib.capture.ui

import com.lorrenia.framework.fragment.BaseFragment

/**
 * A tip shown over the capture page. The page only asks whether one is showing (to hold the
 * camera while it is).
 */
class CaptureTipDialog : BaseFragment()
