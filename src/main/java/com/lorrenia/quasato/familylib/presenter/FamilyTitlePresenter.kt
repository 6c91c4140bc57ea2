/*
 * Loads a family's title info and title button for a view, using the familyId taken from the
 * launching intent. Title info with users or items is shown and saved to the cache under one fixed
 * key. When the request fails, the presenter falls back to that cache and shows an error or
 * network-error state only if nothing comes back from it. Button results are passed to the view
 * unchanged, and button failures are ignored. setIntent has to run before either load, otherwise
 * both requests carry a null family id.
 */
package com.lorrenia.quasato.familylib.presenter

import android.content.Intent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.BaseTitlePresenter
import com.lorrenia.quasato.familylib.bean.FamilyTitleButtonBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleInfoBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import io.reactivex.disposables.Disposable

class FamilyTitlePresenter : BaseTitlePresenter() {

    /**
     * Null until setIntent runs, and null again if the intent lacks the "familyId" extra.
     */
    private var familyId: String? = null

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        this.familyId = intent?.getStringExtra("familyId")
    }

    override fun loadTitleInfo() {
        view?.showLoading()
        val observer = object : ApiSubscriber<FamilyTitleInfoBean>() {
            override fun onData(familyTitle: FamilyTitleInfoBean?) {
                // A null response, or one whose users and items are both null or empty, counts as
                // empty; either list having entries is enough to show it.
                if (familyTitle == null || (familyTitle.users.isNullOrEmpty() && familyTitle.items.isNullOrEmpty())) {
                    view?.showEmptyState()
                } else {
                    view?.showTitleInfo(familyTitle)
                    // Only non-empty results are cached, so the cache fallback never replays an
                    // empty state.
                    CacheStore.getInstance().saveAsync(FAMILY_TITLE_CACHE_KEY, familyTitle)
                }
            }

            // The server message is kept for loadFromCache, which shows it only when the cache
            // yields nothing.
            override fun showError(errorCode: Int, message: String) {
                loadFromCache(message, false)
            }

            override fun onFinish() {
                view?.stopRefresh()
            }

            // A network failure toasts right away and then tries the cache; networkError true
            // makes an empty cache lead to the network-error state rather than a message.
            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
                loadFromCache(ResourceUtils.getString(R.string.network_error), true)
            }
        }
        FamilyApiClient.API.getFamilyTitleInfo(familyId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    /**
     * Reads the cached title info and holds the last emitted value until completion, when it
     * chooses between showing that value and an error state.
     */
    private fun loadFromCache(message: String, networkError: Boolean) {
        RxCache.readCacheSafe<FamilyTitleInfoBean>(FAMILY_TITLE_CACHE_KEY, FamilyTitleInfoBean::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : BaseObserver<FamilyTitleInfoBean>() {
                    private var cached: FamilyTitleInfoBean? = null
                    // subscribe(Observer) returns nothing in RxJava, so the Disposable is captured
                    // here to be registered with the presenter.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposable(d)
                    }

                    // Deciding in onComplete means a cache stream that completes without emitting
                    // goes to the error path; if several values arrive, only the last is shown.
                    override fun onComplete() {
                        if (cached == null) {
                            if (networkError) {
                                view?.showNetworkError()
                            } else {
                                view?.showError(message)
                            }
                        } else {
                            cached?.let {
                                view?.showTitleInfo(it)
                            }
                        }
                    }

                    override fun onNext(cache: FamilyTitleInfoBean) {
                        cached = cache
                    }

                    // RxJava does not call onComplete after onError, so a failed cache read only
                    // logs and the view receives neither title info nor an error state.
                    override fun onError(e: Throwable) {
                        Logger.logError(e.message)
                    }
                })
    }

    /**
     * Unlike the title load, this shows no loading indicator, and on failure the view is not
     * called at all.
     */
    override fun loadTitleButton() {
        val observer = object : ApiSubscriber<FamilyTitleButtonBean>() {
            override fun onData(familyTitleButton: FamilyTitleButtonBean?) {
                view?.showTitleButton(familyTitleButton)
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, message: String) {
            }

            override fun onNetworkError() {
            }
        }

        FamilyApiClient.API.getFamilyTitleButton(familyId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    companion object {
        /**
         * The same key is used whatever the familyId is.
         */
        private const val FAMILY_TITLE_CACHE_KEY = "key_family_title_cache"
    }
}
