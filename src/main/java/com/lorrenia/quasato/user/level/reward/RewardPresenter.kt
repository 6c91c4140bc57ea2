/*
 * Loads the reward list from the server, turns each response bean into a display or decoration row
 * model, and pushes the list, the loading state and the empty state to the view. A user's
 * decoration toggle is sent to the server. Only after it succeeds is the model's isActive changed,
 * the row rebound through the view and an AvatarDecorationActivationEvent posted on RxBus. The
 * subscriber disposable of each request is handed to addDisposable.
 */
package com.lorrenia.quasato.user.level.reward

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.network.ApiServiceHolder

class RewardPresenter: RewardContract.RewardContractPresenter() {

    override fun getViewClass(): Class<*> {
        return RewardContract.RewardContractView::class.java
    }
    
    override fun loadRewards() {
        view?.showLoading()
        var subscriber: ApiSubscriber<List<Any>>
        ApiServiceHolder.api.getRewardInfo()
            .map { list ->
                convertRewards(list)
            }
            .compose(RxCache.passThroughTransformer())
            .also {
                // The subscriber is built inside also, so the var is assigned before
                // subscribe(subscriber) reads it.
                subscriber = object : ApiSubscriber<List<Any>>() {
                    override fun onData(model: List<Any>) {
                        view?.showRewards(model)
                        // An empty converted list sets the empty state, including one where every
                        // bean was dropped.
                        view?.setEmptyState(model.isEmpty())
                    }
    
                    override fun onFinish() {
                        view?.hideLoading()
                    }
    
                    // Without a server message, the generic unknown-error text is shown. Both
                    // failure paths also show the empty state.
                    override fun showError(code: Int, message: String?) {
                        showToast(message ?: ResourceUtils.getString(R.string.tip_unknown_error))
                        view?.setEmptyState(true)
                    }
    
                    override fun onNetworkError() {
                        showToast(ResourceUtils.getString(R.string.network_error))
                        view?.setEmptyState(true)
                    }
        
                }
            }
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
    
    private fun convertRewards(list: List<RewardResponseBean>): List<Any> {
        // Keeps the server's order and drops beans of any other type. For example, [decoration,
        // display without title, unknown type] becomes a list of one decoration model.
        return list.mapNotNull {
            when(it.getType()) {
                "decoration" -> toDecorationModel(it)
                "display" -> toDisplayModel(it)
                else -> null
            }
        }
    }
    
    private fun toDisplayModel(bean: RewardResponseBean): DisplayRewardComponent.Model? {
        val image = bean.getImage(); val title = bean.getTitle(); val description = bean.getDescription()
        // A bean that lacks any of image, title or description yields null, so it is left out of
        // the list.
        if (image != null && title != null && description != null) {
            return DisplayRewardComponent.Model(image, title, description)
        }
        return null
    }
    
    private fun toDecorationModel(bean: RewardResponseBean): DecorationRewardComponent.Model? {
        val image = bean.getImage(); val title = bean.getTitle(); val description = bean.getDescription()
        if (image != null && title != null && description != null) {
            // The initial checkbox state comes from the bean's isActivated.
            return DecorationRewardComponent.Model(image, bean.isActivated(), title, description)
        }
        return null
    }
    
    override fun onDecorationActiveChanged(
        isActive: Boolean,
        model: DecorationRewardComponent.Model
    ) {
        view?.showLoading()
        var subscriber: ApiSubscriber<EmptyResponse>
        // The request body carries only the new isActive value.
        ApiServiceHolder.api.activeDecoration(ActivateDecorationRequestBean(isActive))
            .compose(RxCache.passThroughTransformer())
            .also { 
                subscriber = object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(entity: EmptyResponse) {
                        // The state is stored on the shared model before updateDecoration, so the
                        // rebind sets the checkbox and its tag from the confirmed value.
                        model.isActive = isActive
                        view?.updateDecoration(model)
                        showToast(ResourceUtils.getString(
                            if(isActive) R.string.user_activate_decoration_success
                            else R.string.user_deactivate_decoration_success))

                        // add actived event to rx
                        RxBus.getInstance().post(AvatarDecorationActivationEvent(1, isActive))
                    }
    
                    override fun onFinish() {
                        view?.hideLoading()
                    }
    
                    // On failure the model keeps its previous isActive.
                    override fun showError(code: Int, message: String?) {
                        showToast(message ?: ResourceUtils.getString(R.string.tip_unknown_error))
                    }
    
                    override fun onNetworkError() {
                        showToast(ResourceUtils.getString(R.string.network_error))
                    }
        
                }
            }
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
}
