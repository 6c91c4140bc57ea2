/*
 * Shows a family's title announcement, fetching it from the server and falling back to a locally
 * cached copy when the request fails. setIntent must run before loadAnnouncement, because it
 * stores the familyId extra that the request uses. Successful responses are saved under one cache
 * key that loadAnnouncementCache reads back. attachView also listens on RxBus for
 * FamilyLabelHolder events and shows their label as the announcement.
 */
package com.lorrenia.quasato.familylib.presenter

import android.content.Intent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familyinterface.data.FamilyLabelHolder
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.AnnouncementPresenter
import com.lorrenia.quasato.familylib.base.AnnouncementView
import com.lorrenia.quasato.familylib.bean.FamilyTitleAnnouncementBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FamilyAnnouncementPresenter : AnnouncementPresenter<AnnouncementView>() {

    companion object
    /**
     * Read from the intent's "familyId" extra; it stays null until setIntent runs and is passed to
     * the request unchecked.
     */
    private var familyId: String? = null

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        familyId = intent?.getStringExtra("familyId")
    }

    override fun attachView(v: AnnouncementView) {
        super.attachView(v)
        // Each attachView call adds a new bus subscription, registered through addDisposable;
        // events are observed on the main thread because they update the view.
        RxBus.getInstance().toObservable(FamilyLabelHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view?.showAnnouncement(it.label)
            }.also {
                addDisposable(it)
            }
    }

    fun loadAnnouncement() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<FamilyTitleAnnouncementBean>() {
            override fun onData(data: FamilyTitleAnnouncementBean?) {
                view?.showTitleAnnouncement(data)
                // Written under the same key that loadAnnouncementCache reads back.
                CacheStore.getInstance().saveAsync("key_family_announcement_cache", data)
            }

            override fun onFinish() {
                view?.hideRefreshing()
            }

            override fun showError(errorCode: Int, message: String) {
                // Server errors fall back to the cache with showEmpty false, so if the cache is
                // empty the view shows the server's message.
                loadAnnouncementCache(message, false)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
                // Network errors show a toast and then fall back with showEmpty true, so if
                // nothing is cached the view gets showTitleAnnouncement(null) instead of an error
                // message.
                loadAnnouncementCache(ResourceUtils.getString(R.string.network_error), true)
            }

        }
        FamilyApiClient.API
            .getFamilyTitleAnnouncement(familyId)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * If the cache holds a copy, that copy is shown. Otherwise showEmpty decides: when true, an
     * empty announcement is shown; when false, message is shown as the error.
     */
    private fun loadAnnouncementCache(message: String, showEmpty: Boolean) {
        RxCache.readCacheSafe<FamilyTitleAnnouncementBean>("key_family_announcement_cache", FamilyTitleAnnouncementBean::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe(
                object : BaseObserver<FamilyTitleAnnouncementBean>() {
                    // Holds the last value the cache read emitted; onComplete decides what to show
                    // from it.
                    private var cached: FamilyTitleAnnouncementBean? = null
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposable(d)
                    }

                    override fun onComplete() {
                        cached.let {
                            if (it == null) {
                                if (showEmpty) {
                                    view?.showTitleAnnouncement(null)
                                } else {
                                    view?.showErrorMessage(message)
                                }
                            } else {
                                view?.showTitleAnnouncement(it)
                            }
                        }
                    }

                    override fun onNext(t: FamilyTitleAnnouncementBean) {
                        cached = t
                    }

                    // A failed cache read is only logged, so the view keeps whatever it showed
                    // before.
                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                    }

                }
            )


    }
}
