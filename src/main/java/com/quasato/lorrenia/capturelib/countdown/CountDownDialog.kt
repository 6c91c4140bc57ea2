package com.quasato.lorrenia.capturelib.countdown

import com.lorrenia.framework.fragment.BaseFragment

/**
 * The dialog that counts down before a recording starts. The capture page only asks whether one
 * is showing (to hold the camera while it is); the count-down itself runs in the page's
 * CountDownView.
 */
class CountDownDialog : BaseFragment()
