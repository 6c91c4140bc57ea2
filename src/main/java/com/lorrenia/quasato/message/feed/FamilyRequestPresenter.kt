/*
 * Sends accept or refuse decisions for family join requests on top of FamilyApplicationBinder.
 * acceptFamilyRequest fills an AcceptFamilyRequestBean, runs the call on the IO scheduler, and
 * delivers results to the caller's subscriber on the main thread. It keeps the subscriber's
 * disposable so stop can cancel the request.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.common.httpClient
import com.lorrenia.quasato.message.bean.AcceptFamilyRequestBean
import com.lorrenia.quasato.message.contract.FamilyApplicationBinder
import com.lorrenia.quasato.message.model.system.MessageFamilyApplicationModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FamilyRequestPresenter(transform: (MessageFamilyApplicationModel) -> Any) : FamilyApplicationBinder(transform) {
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    /**
     * These are the codes sent in AcceptFamilyRequestBean.type: 0 refuses and 1 accepts.
     */
    private val refuseType = 0
    private val acceptType = 1

    override fun stop() {
        super.stop()
        // clear, unlike dispose, leaves the container usable, so requests made after stop are
        // still tracked.
        mCompositeDisposable.clear()
    }

    fun acceptFamilyRequest(userId: String?, familyId: Int?, callback: ApiSubscriber<EmptyResponse>, isAccept: Boolean) {
        // A null or empty userId, or a null familyId, skips the request without a word, and the
        // callback is never invoked.
        if (userId?.isNotEmpty() == true && familyId != null) {
            val bean = AcceptFamilyRequestBean()
            bean.userId = userId
            bean.familyId = familyId
            if (isAccept) {
                bean.type = acceptType
            } else {
                bean.type = refuseType
            }
            httpClient.apiService
                    .acceptFamily(bean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback)
            mCompositeDisposable.add(callback.disposable)
        }
    }

}
