/*
 * Drives the level screen. Attaching a view starts a subscription to decoration activation events
 * on RxBus. loadLevelInfo requests the user's level info and sends the result, or an error state,
 * to the view. On success it also posts a sticky UserLevelUpdateEvent. Every view call goes
 * through the nullable view, so a callback that arrives after detach makes no view call.
 */
package com.lorrenia.quasato.user.level

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.level.reward.AvatarDecorationActivationEvent
import com.lorrenia.quasato.user.model.UserLevelUpdateEvent
import com.lorrenia.quasato.user.network.ApiServiceHolder

class LevelUpPresenter : LevelUpContract.Presenter() {


    override fun getViewClass(): Class<LevelUpContract.View> = LevelUpContract.View::class.java

    override fun attachView(view: LevelUpContract.View) {
        super.attachView(view)

        // This runs after super.attachView, so the subscription starts only once a view is
        // attached, and it is registered through addDisposable.
        subscribeRewardEvents()
    }

    private fun subscribeRewardEvents() {
        addDisposable(RxBus.getInstance()
            .toObservable(AvatarDecorationActivationEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                val decorationId = it.decorationId
                // An active event passes the event's decorationId to showLevel. An inactive event
                // asks the view to redraw the reward state.
                if (it.isActive) {
                    view?.showLevel(decorationId)
                } else {
                    view?.showRewardState()
                }
            })
    }

    override fun loadLevelInfo() {
        ApiServiceHolder
            .api.getUserLevelInfo()
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<UserLevelInfo>() {
                override fun onData(t: UserLevelInfo) {
                    showLevel(t)
                }

                // Refreshing is turned off in onFinish, not in each outcome, so a pull-to-refresh
                // stops no matter which of the callbacks above ran.
                override fun onFinish() {
                    view?.setRefreshing(false)
                }

                // A null server message falls back to the generic unknown-error text before the
                // toast. The view then gets the error flag.
                override fun showError(errorCode: Int, errorMessage: String?) {
                    (errorMessage ?: ResourceUtils.getString(R.string.tip_unknown_error)).showToast()
                    view?.setLoading(true)
                }

                override fun onNetworkError() {
                    ResourceUtils.getString(R.string.network_error).showToast()
                    view?.setLoading(true)
                }

                private fun showLevel(model: UserLevelInfo) {
                    view?.setLoading(false)
                    view?.showLevelInfo(model)

                    // The event is sticky, so a subscriber that registers later still gets it. If
                    // the user is missing, the level sent is 0 and the user ID is null.
                    RxBus.getInstance().postSticky(UserLevelUpdateEvent(model.getUser()?.userID, model.getUser()?.userLevel ?: 0))
                }
            })
    }
}
