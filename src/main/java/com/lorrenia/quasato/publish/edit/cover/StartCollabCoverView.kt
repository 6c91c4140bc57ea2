/*
 * Extends SoloCoverView to show the starting recording's cover, using the start-collab default
 * drawable. With no recordingId, setData shows the record's coverImage directly; otherwise it
 * requests a cover and falls back to coverImage if the request does not succeed. Both results
 * apply only while mPathPhoto still equals mOldPathPhoto, so a photo picked during the request is
 * kept. Requests are tracked in a composite that is cleared on detach.
 */
package com.lorrenia.quasato.publish.edit.cover

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.general.bean.PublishRecordBean

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class StartCollabCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SoloCoverView(context, attrs, defStyleAttr) {

    private var disposables: CompositeDisposable? = null

    private val httpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().getApi()
    }

    init {
        // The start-collab drawable stands in until setData loads a cover.
        mIvCover.setImageResource(R.drawable.bg_start_collab_default_cover)
    }

    override fun setData(bean: PublishRecordBean?) {
        this.mPublishRecordBean = bean
        val recordingId = mPublishRecordBean?.recordingId
        // A null bean or a missing recordingId shows coverImage at once, and that value may itself
        // be null.
        if (recordingId == null) setDefaultCover(mPublishRecordBean?.coverImage) else requestDefaultCover(recordingId)
    }

    override fun showCoverShadow() {
        mIvCoverShadow.visibility = View.VISIBLE
    }

    override fun hideCoverShadow() {
        mIvCoverShadow.visibility = View.GONE
    }

    private fun requestDefaultCover(recordingId: String) {
        val subscriber = object : ApiSubscriber<CollabCoverResponseBean>() {
            override fun onSuccess(model: CollabCoverResponseBean) {
                // Equal paths mean no photo was picked since the last default, so the server cover
                // may replace it; otherwise the picked photo stays and the restore path is left
                // alone.
                if (mPathPhoto == mOldPathPhoto) setDefaultCover(model.coverImage)
            }

            override fun showError(code: Int, message: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
                // Falls back to the record's own cover when the request did not succeed and no photo was picked
                if (!this.mode && mPathPhoto == mOldPathPhoto) setDefaultCover(mPublishRecordBean?.coverImage)
            }
        }
        httpClient.getApiService()
            .getCollabRecordingDefaultCover(recordingId, 0, 1)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Keeps the current and restore paths equal, which is what the guards in requestDefaultCover
     * test for.
     */
    private fun setDefaultCover(path: String?) {
        mPathPhoto = path
        mOldPathPhoto = mPathPhoto
        loadCover(mPathPhoto, R.drawable.bg_start_collab_default_cover)
    }

    /**
     * Same lifecycle as in CollabCoverLayout: the container is created lazily, then disposed and
     * dropped on detach, so a reattach starts fresh.
     */
    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun clearDisposables() {
        disposables?.dispose()
        disposables = null
    }

    override fun onDetachedFromWindow() {
        clearDisposables()
        super.onDetachedFromWindow()
    }

    companion object
}
