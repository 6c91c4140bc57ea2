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

    /** The rewards that RewardPresenter loaded, in its order. */
    fun setData(models: List<Any>) {
        b(models)
    }

    /** Binds a decoration's row again from its model (its state after a change or a cancel). */
    fun updateDecoration(model: DecorationRewardComponent.Model) {
        val position = getItems().indexOf(model)
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }
}
