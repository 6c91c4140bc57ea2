/*
 * Records a chosen user through AtUserCache on an IO thread, then hands the same user back to the
 * view on the main thread. A user with a null or blank id skips the recording. The view is
 * notified on both success and error, so a failed write never blocks the selection.
 */
package com.lorrenia.quasato.contentclassify.atuser.history

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.contentclassify.atuser.AtUserPresenter
import com.lorrenia.quasato.hashtag.AtUserCache
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AtUserHistoryPresenter : AtUserPresenter() {

    override fun selectAtUser(user: AtUserRecordModel) {
        // Without an id there is nothing to key the cache entry on, so the user is returned to the
        // view at once.
        if (user.id.isNullOrBlank()) {
            view?.showAtUser(user)
            return
        }
        // fromAction defers the cache call until subscription, so it runs on the io scheduler;
        // observeOn moves the callbacks to the main thread because showAtUser finishes the
        // activity.
        Completable.fromAction {
            AtUserCache.addAtUser(user.stageName, user.url, user.id)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onComplete() {
                        Logger.debug("atUser saveHistoryData complete")
                        view?.showAtUser(user)
                    }

                    // The error is only logged; the selection still goes through.
                    override fun onError(e: Throwable) {
                        Logger.error("atUser saveHistoryData failed", e)
                        view?.showAtUser(user)
                    }

                })
    }
}
