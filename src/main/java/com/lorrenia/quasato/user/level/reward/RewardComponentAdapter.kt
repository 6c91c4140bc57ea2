package com.lorrenia.quasato.user.level.reward

import com.quavarex.lego.c_2

/**
 * Registers the two components whose Model types RewardPresenter.convertRewards emits.
 */
class RewardComponentAdapter(listener: DecorationRewardComponent.DecorationActiveListener?): c_2() {
    init {
        a(DisplayRewardComponent())
        a(DecorationRewardComponent(listener))
    }
}
