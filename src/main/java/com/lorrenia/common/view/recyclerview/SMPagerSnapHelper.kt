package com.lorrenia.common.view.recyclerview

import androidx.recyclerview.widget.PagerSnapHelper

/**
 * Snaps a horizontal list one card at a time, like a pager.
 */
class SMPagerSnapHelper : PagerSnapHelper()
