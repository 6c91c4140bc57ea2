/*
 * Loads a recommended family for the media type being shared. When no family comes back, it shows
 * the user who started a collab recording instead. loadRecommendFamily shows the family only when
 * it has a non-empty id. Otherwise, and also on finish while mode is false, it runs
 * fetchRecordingUser. That method reads the PublishRecordBean from the intent. It uses the bean's
 * embedded starting user, or fetches the starting recording when only its id is known. Network and
 * API errors are ignored in both requests, and each subscription is added to the disposables.
 */
package com.lorrenia.quasato.share.friend2

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.share.core.SharePresenter
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel
import com.lorrenia.quasato.utils.MediaTypeUtils

class SharePresenterImpl : SharePresenter() {
    private val httpClient by lazy { QuasaToApplication.getApplicationComponent().api() }
    /**
     * Read lazily from the "bean" extra of intent2. It is null when there is no intent or no such
     * extra.
     */
    private val mPublishRecordBean by lazy { intent2?.getParcelableExtra<PublishRecordBean>("bean") }

    override fun loadRecommendFamily(mediaType: String?) {
        val subscribe = object : ApiSubscriber<ShareRecommendFamilyModel>() {
            override fun onData(t: ShareRecommendFamilyModel?) {
                val familyId = t?.family?.id
                if (familyId.isNullOrEmpty()) {
                    fetchRecordingUser()
                } else {
                    view?.showRecommendFamily(t)
                }
            }

            override fun onFinish() {
                // When mode is false, the fallback runs as soon as the request finishes, even
                // after a family was shown or an error occurred.
                if (!mode) {
                    fetchRecordingUser()
                }
            }

            override fun onNetworkError() {

            }

            override fun showError(errorCode: Int, message: String?) {
            }
        }
        httpClient.apiService.getRecommendFamily(mediaType).compose(RxCache.passThroughTransformer()).subscribeWith(subscribe)
        addDisposable(subscribe.disposable)
    }

    private fun fetchRecordingUser() {
        // Only collab media types show a starting user. Any other type, or a null bean, returns
        // with nothing shown.
        if (!MediaTypeUtils.isCollabMediaType(mPublishRecordBean?.mediaType)) return
        if (mPublishRecordBean?.userStartRecording != null) {
            view?.showUser(mPublishRecordBean?.userStartRecording)
        } else {
            val startRecordingId = mPublishRecordBean?.startRecordingId
            // With no user and no start recording id, nothing is shown. Otherwise the user of the
            // fetched recording is passed to showUser, and may be null.
            if (!startRecordingId.isNullOrEmpty()) {
                val subscriber = object : ApiSubscriber<Recordings>() {
                    override fun onData(t: Recordings?) {
                        view?.showUser(t?.user)
                    }

                    override fun showError(errorCode: Int, message: String?) {

                    }

                    override fun onFinish() {
                    }

                    override fun onNetworkError() {
                    }
                }

                httpClient.apiService
                        .getARecordingRx(startRecordingId)
                        .compose(RxCache.passThroughTransformer())
                        .subscribeWith(subscriber)
                addDisposable(subscriber.disposable)
            }
        }
    }
}
