/*
 * Defines the reward screen's MVP pair. The presenter loads rewards and sends decoration toggles
 * to the server, and the view shows the list, loading, the empty state and single-row refreshes.
 */
package com.lorrenia.quasato.user.level.reward

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface RewardContract {
    
    abstract class RewardContractPresenter: BasePresenter<RewardContractView>() {
        abstract fun loadRewards()
        abstract fun onDecorationActiveChanged(isActive: Boolean, model: DecorationRewardComponent.Model)
    }
    
    interface RewardContractView: MvpView {
        
        fun showRewards(list: List<Any>)
        fun setEmptyState(isEmpty: Boolean)
    
        fun showLoading()
    
        fun hideLoading()
        
        fun updateDecoration(model: DecorationRewardComponent.Model)
    }
}
