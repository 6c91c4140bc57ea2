/*
 * Loads the data for the user's "me" tab and hands it to the MeTabFragment view. A single request
 * goes through RxCache with a key built from the current user ID. Each delivered bean first
 * updates the locally stored user through UserManager, then shows titles and the profile on the
 * view. Errors, network failures and completion are ignored.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicex.callback.UserProfileContract
import com.lorrenia.voicex.fragment.MeTabFragment

class MeTabPresenter : UserProfileContract.UserProfilePresenter() {

    private val cachePrefix = "me_tab_info"
    /**
     * Lazy, so the application component is looked up on the first load rather than when the
     * presenter is built.
     */
    private val httpClient by lazy {
        QuasaToApplication.getApplicationComponent().getApi()
    }

    override fun getViewClass(): Class<*> {
        return MeTabFragment::class.java
    }

    override fun loadUserProfile() {
        val userInfoSubscriber = object : ApiSubscriber<UserProfileBean>() {
            override fun onData(bean: UserProfileBean?) {
                //我tab页聚合接口，更新本地用户信息
                bean?.user?.let { UserManager.updateUserInfo(it) }
                // Titles are shown only when xList is present, but the profile is shown for any
                // non-null bean.
                bean?.xList?.let { view?.showProfileTitles(it) }
                bean?.let { view?.showUserProfile(it) }
            }

            override fun showError(code: Int, errorMessage: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }
        }
        // The cache key is the prefix plus the user ID, for example "me_tab_info_42", so cached
        // data is kept per user.
        httpClient.api().getMeTabFollowData()
                .compose(RxCache.cacheThenNetworkTransformer("${cachePrefix}_${UserManager.getUserID()}", UserProfileBean::class.java))
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(userInfoSubscriber)
                ?.let { addDisposable(it.disposable) }
    }
}
