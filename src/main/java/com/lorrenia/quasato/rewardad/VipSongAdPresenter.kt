/*
 * Concrete presenter that the dialog creates; it adds nothing to the base class.
 */
package com.lorrenia.quasato.rewardad

class VipSongAdPresenter : BaseVipSongAdPresenter()
