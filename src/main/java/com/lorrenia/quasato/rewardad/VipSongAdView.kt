/*
 * View contract for the VIP song ad dialog, adding nothing to MvpView.
 */
package com.lorrenia.quasato.rewardad

import com.lorrenia.framework.fragment.mvp.MvpView

interface VipSongAdView : MvpView
