package com.lorrenia.livelib.room.userpanel

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveBoxRewardRequest
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.contract.RewardContract
import com.lorrenia.quasato.live.manager.LiveManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The host task chest's presenter: opening a chest claims its reward from the server. */
class AnchorTaskPresenter : RewardContract.Presenter() {

    /** Claims the reward of the chest of [taskId] (its member count) in the room's live. */
    override fun claimReward(taskId: Int) {
        addDisposable(LiveApiRepository.api.getAnchorTaskBoxReward(LiveBoxRewardRequest(LiveManager.getLiveId(), taskId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val reward = response.data
                if (response.dm_error == 0 && reward != null) {
                    view?.showReward(reward)
                } else {
                    view?.showError(response.error_msg ?: "", reward)
                }
            }, {
                view?.showError(ResourceUtils.getString(R.string.party_feed_network_error))
            }))
    }
}
