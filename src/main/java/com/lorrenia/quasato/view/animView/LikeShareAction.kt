/*
 * Toggles a like on a recording, a picture or a tweet. Each doShare flips the heart through
 * LikeState first, then sends the request chosen from the state read after that flip, and reports
 * back through LikeCallback. Both collaborators are nullable and shared by all three paths, so
 * after release() their calls do nothing and isLiked() reads fall back to false. Each path calls
 * onLikeSynced right after subscribing, and later, from onFinish, calls either onLikeChanged or
 * onLikeRevert depending on getMode().
 */
package com.lorrenia.quasato.view.animView

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.picture.likePicture
import com.lorrenia.quasato.recording.likeRecording
import com.lorrenia.quasato.recording.unlikeRecording
import com.lorrenia.quasato.tweet.action.TweetActions
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import retrofit2.Response

class LikeShareAction(private var state: LikeState?, private var callback: LikeCallback?) : ShareBase() {
    /**
     * isLiked() is read again after setLikeState, so its answer then decides which request goes
     * out.
     */
    interface LikeState {
        fun setLikeState(likeState: HeartView.HeartViewState, apply: Boolean)
        fun isLiked(): Boolean
    }

    interface LikeCallback {
        fun onLikeChanged(likeState: Boolean)
        fun onLikeRevert(origin: Boolean)
        fun onLikeSynced(currentLikeState: Boolean)
    }

    private fun applyLike(likeState: HeartView.HeartViewState, mode: Boolean) {
        state?.setLikeState(likeState, mode)
    }

    override fun doShare(bean: RecordingBean?, source: String?, channel: String?) {
        // A null bean does nothing. Example: if isLiked() is true, UNLIKE is applied with apply
        // set to true; if the implementation then reports false, unlikeRecording is sent.
        bean?.let { recordingBean ->
            applyLike(
                if (state?.isLiked() == true) HeartView.HeartViewState.UNLIKE else HeartView.HeartViewState.LIKE,
                true)
            // Target not liked unlikes the recording; target liked likes it.
            val req = if (state?.isLiked() != true)
                unlikeRecording(recordingBean.id, recordingBean.smId)
            else
                likeRecording(recordingBean.id, recordingBean.smId)
            req.compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<Response<Void>>() {
                    // The response, errors and network failures are ignored here; the outcome
                    // reaches the callback only through onFinish.
                    override fun onData(response: Response<Void>?) {}
                    override fun showError(errorCode: Int, errorMessage: String?) {}
                    override fun onFinish() {
                        // Example: with state reporting false, a true getMode() gives
                        // onLikeChanged(false) and a false one gives onLikeRevert(true).
                        if (getMode()) {
                            callback?.onLikeChanged(state?.isLiked() ?: false)
                        } else {
                            callback?.onLikeRevert(!(state?.isLiked() ?: false))
                        }
                    }

                    override fun onNetworkError() {
                    }
                })
            // Runs right after subscribe returns, not from a response handler, with the state as
            // it stands at that moment.
            callback?.onLikeSynced(state?.isLiked() ?: false)
        }

    }

    /**
     * A null model or a picture with a null id sends nothing and leaves the heart unchanged.
     */
    override fun doShare(model: PictureModel?, source: String?, channel: String?) {
        model?.id?.let {pid ->
            applyLike(
                if (state?.isLiked() == true) HeartView.HeartViewState.UNLIKE else HeartView.HeartViewState.LIKE,
                true)
            // likePicture receives the state after the flip as its Boolean argument, not a
            // separate like or unlike call.
            likePicture(pid, state?.isLiked() ?: false)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(response: EmptyResponse?) {}
                    override fun onComplete() {}
                    override fun showError(errorCode: Int, errorMessage: String?) {}
                    override fun onFinish() {
                        if (getMode()) {
                            callback?.onLikeChanged(state?.isLiked() ?: false)
                        } else {
                            callback?.onLikeRevert(!(state?.isLiked() ?: false))
                        }
                    }

                    override fun onNetworkError() {
                    }
                })
            callback?.onLikeSynced(state?.isLiked() ?: false)
        }


    }

    /**
     * Uses the reposted tweet's id when there is a repost with an id, otherwise the tweet's own
     * id; if neither is present nothing happens.
     */
    override fun doShare(model: TrendBaseTweetViewModel?, source: String?, channel: String?) {
        (model?.tweetBean?.repost?.tweetId ?: model?.tweetBean?.tweetId)?.let { tid ->
            applyLike(
                if (state?.isLiked() == true) HeartView.HeartViewState.UNLIKE else HeartView.HeartViewState.LIKE,
                true)
            TweetActions.setLikeState(tid, state?.isLiked() ?: false)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(response: EmptyResponse?) {}
                    override fun onComplete() {}
                    override fun showError(errorCode: Int, errorMessage: String?) {}
                    override fun onFinish() {
                        if (getMode()) {
                            callback?.onLikeChanged(state?.isLiked() ?: false)
                        } else {
                            callback?.onLikeRevert(!(state?.isLiked() ?: false))
                        }
                    }

                    override fun onNetworkError() {
                    }
                })
            callback?.onLikeSynced(state?.isLiked() ?: false)
        }
    }

    /**
     * Any onFinish from a request still in flight then finds null state and callback and does
     * nothing.
     */
    fun release() {
        callback = null
        state = null
    }
}
