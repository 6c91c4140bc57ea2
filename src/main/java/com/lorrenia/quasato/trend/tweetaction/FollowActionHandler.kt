/*
 * Handles taps and visibility events from the nearby-user list binder. Avatar and name taps open
 * the user's profile deep link, follow and unfollow taps call UserManager with the fixed
 * followTag, and exposure events are logged. Each follow or unfollow builds its own ApiSubscriber:
 * its onFinish reports through TrendLogger with the page name and follow source given at
 * construction, and its errors show as toasts. Follow data posts a reward trigger event on RxBus,
 * while unfollow data does nothing. Each subscription's disposable goes into one lazily created
 * CompositeDisposable held by the handler.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.task.d.EventRewardHelper
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.NearByUserBinder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class FollowActionHandler(private var pageName: String?, private var followSource: String?, private val followTag: String, private val httpClient: QuasatoApiClient, private val fragment: androidx.fragment.app.FragmentManager?) : NearByUserBinder.NearByUserListener {

    /**
     * Stays null until addDisposable first runs, so it is empty until a follow or unfollow has
     * been subscribed.
     */
    private var disposables: CompositeDisposable? = null

    override fun onAvatarClick(ctx: Context, userId: String?) {
        showToast(ctx, userId)
    }

    override fun onNameClick(ctx: Context, userId: String?) {
        showToast(ctx, userId)
    }

    /**
     * Opens the profile deep link built for userId through UrlRouter; both avatar and name taps
     * route here.
     */
    private fun showToast(context: Context, userId: String?) {
        UrlRouter.openUrl(context, DeepLinks.BUILDER.getProfileInfoUrl(userId))
    }

    override fun onFollow(userId: String, params: Map<String, Any?>) {
        userId ?: return
        val followCallback = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                RxBus.getInstance().post(EventRewardHelper.RewardTriggerEvent())
            }

            override fun onFinish() {
                // Reports a mutable copy of params, the target userId, the current user's id, and
                // the pageName and followSource passed to the constructor.
                TrendLogger.reportResultWithDataSource(params.toMutableMap(), userId, UserManager.getUserId(), mode, this@FollowActionHandler.pageName, followSource)
            }

            override fun showError(errorCode: Int, message: String?) {
                // Resolves to a one-argument showToast, not the private two-argument one above; a
                // null or empty server message falls back to the follow_fail string, otherwise the
                // server text is shown as is.
                showToast(if (message.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else message)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }
        UserManager.follow(followTag, userId).subscribe(followCallback)
        // Collected so this request's subscription sits with the others in the shared composite.
        addDisposable(followCallback.disposable)
    }

    override fun onUnfollow(userId: String?, params: Map<String, Any?>) {
        userId ?: return
        val unFollowCallback = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
            }

            override fun onFinish() {
                // Unfollow reports through reportResult instead of reportResultWithDataSource,
                // with the same arguments as the follow path.
                TrendLogger.reportResult(params.toMutableMap(), userId, UserManager.getUserId(), mode, this@FollowActionHandler.pageName, followSource)
            }

            override fun showError(errorCode: Int, message: String?) {
                // Unfollow failures also use the follow_fail text when the server message is null
                // or empty.
                showToast(if (message.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else message)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }
        UserManager.unfollow(followTag, userId).subscribe(unFollowCallback)
        addDisposable(unFollowCallback.disposable)
    }

    override fun onExposure(exposure: Map<String, Any?>) {
        // Logs a mutable copy of the exposure map with this handler's page name and follow source.
        TrendLogger.reportUserDataSource(exposure.toMutableMap(), pageName, followSource)
    }

    private fun addDisposable(d: Disposable) {
        // The composite is made on the first call, and the same instance then gathers every later
        // disposable.
        disposables ?: let {
            disposables = CompositeDisposable()
        }
        disposables?.add(d)
    }
}
