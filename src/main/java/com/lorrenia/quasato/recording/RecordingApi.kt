/*
 * Wraps recording actions (dislike, publish or unpublish, delete, favorite and like) in HttpClient
 * requests and broadcasts recording events on the RxBus, plus tweet events when the optional
 * tweetId is given. The public functions delegate to private setters keyed by a boolean. The
 * favorite and like setters post a pending event (notified or completed false) at call time, then
 * a final event in doOnNext. Requests that return Response<Void> check isSuccessful, because such
 * Observables emit for error statuses too, while EmptyResponse and FavoriteBean requests post on
 * any emission. Nothing is posted when the Observable errors or is never subscribed.
 */
package com.lorrenia.quasato.recording

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.tweet.action.FavoriteStateEvent
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.tweet.action.TweetDislikedEvent
import com.lorrenia.quasato.tweet.action.VisibilityEvent
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.bean.FavoriteBean
import com.lorrenia.quasato.bean.RecordingIsPublic
import com.lorrenia.quasato.general.event.NamedFlag
import io.reactivex.Observable
import retrofit2.Response

/**
 * Resolved from the application component on first use, not when the file loads.
 */
val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().getApi() }

/**
 * dislike
 */
fun dislikeRecording(recordingId: String, tweetId: String?): Observable<EmptyResponse> {
    // Uses the same dislikeItem endpoint as pictures, with the type string "recording".
    return httpClient.dislikeItem("recording", recordingId)
            .doOnNext {
                RxBus.getInstance().post(RecordingDislikeEvent(recordingId))
                // The tweet event names a tweet: without a tweetId none is posted.
                tweetId?.let { RxBus.getInstance().post(TweetDislikedEvent(it)) }
            }
}

/**
 * 公开录音
 * @param recordingId 录音ID
 * @param tweetId 关联的推文ID
 *
 * @return empty response
 */
fun publishRecording(recordingId: String, tweetId: String?): Observable<EmptyResponse> {
    return setRecordingPublic(recordingId, tweetId, true)
}

/**
 * 私密化
 * @param recordingId 录音ID
 * @param tweetId 关联推文ID
 *
 * @return Empty Response
 */
fun unpublishRecording(recordingId: String, tweetId: String?): Observable<EmptyResponse> {
    return setRecordingPublic(recordingId, tweetId, false)
}

/**
 * 删除一个录音
 * @param recordingId 录音ID
 * @param tweetId 关联推文ID
 */
fun deleteRecording(recordingId: String, tweetId: String?): Observable<Response<Void>> {
    return httpClient.api().deleteRecording(recordingId)
            .doOnNext {
                // A non-2xx response still emits here, so without this return, subscribers would
                // be told of a deletion that did not happen.
                if (!it.isSuccessful) return@doOnNext
                // The tweet event (only with a tweetId) is posted before the recording event.
                tweetId?.let { RxBus.getInstance().post(TweetDeletedEvent(it)) }
                RxBus.getInstance().post(RecordingIdEvent(recordingId))
            }
}

/**
 * 收藏录音
 * @param recordingId 录音ID
 * @param tweetId 关联推文ID
 */
fun favoriteRecording(recordingId: String, tweetId: String?): Observable<FavoriteBean> {
    return setRecordingFavorite(recordingId, tweetId, true)
}

/**
 * 取消收藏
 * @param recordingId 录音ID
 */
fun unfavoriteRecording(recordingId: String, tweetId: String?): Observable<FavoriteBean> {
    return setRecordingFavorite(recordingId, tweetId, false)
}

/**
 *
 * 取消喜欢录音
 */
fun unlikeRecording(recordingId: String, tweetId: String?): Observable<Response<Void>> {
    return setRecordingLiked(recordingId, tweetId, false)
}

/**
 *
 * 喜欢录音
 */
fun likeRecording(recordingId: String, tweetId: String?): Observable<Response<Void>> {
    return setRecordingLiked(recordingId, tweetId, true)
}

private fun setRecordingPublic(recordingId: String, tweetId: String?, publicFlag: Boolean): Observable<EmptyResponse> {
    // The request body encodes public as 1 and private as 0, the reverse of the VisibilityEvent
    // below. For example, publishRecording sends RecordingIsPublic(1) and posts
    // VisibilityEvent(tweetId or "-1", 0).
    return httpClient.setRecordingPublic(recordingId, RecordingIsPublic(if (publicFlag) 1 else 0))
            .doOnNext {
                // 0 表示公开, 1 表示私密; tweetId 可能为空, 为空时用 "-1"
                RxBus.getInstance().post(VisibilityEvent(tweetId
                        ?: "-1", if (publicFlag) 0 else 1))
                RxBus.getInstance().post(RecordingPrivacyEvent(recordingId, publicFlag))
            }
}

private fun setRecordingFavorite(recordingId: String, tweetId: String?, favorite: Boolean): Observable<FavoriteBean> {
    // Posted immediately on the call with notified=false, before the request runs; the
    // notified=true event follows only when a FavoriteBean emits.
    RxBus.getInstance().post(RecordingFavoriteEvent(recordingId, favorite, notified = false))
    return (if (favorite) {
        httpClient.postFavorite(recordingId)
    } else {
        httpClient.deleteFavorite(recordingId)
    }).doOnNext {
        RxBus.getInstance().post(RecordingFavoriteEvent(recordingId, favorite, true))
        // Without a tweetId no tweet event is posted, unlike the "-1" used for VisibilityEvent.
        tweetId?.let { RxBus.getInstance().post(FavoriteStateEvent(it, favorite)) }
    }
}

private fun setRecordingLiked(recordingId: String, tweetId: String?, liked: Boolean): Observable<Response<Void>> {
    // This pending event with completed=false goes out at call time, even if the request later
    // fails.
    RxBus.getInstance().post(RecordingLikeEvent(recordingId, liked, false))
    return (if (liked) {
        httpClient.api().likeWithResponse(recordingId)
    } else {
        httpClient.api().unlikeWithResponse(recordingId)
    }).doOnNext {
        if (!it.isSuccessful) return@doOnNext
        RxBus.getInstance().post(RecordingLikeEvent(recordingId, liked, completed = true))
        // tweetId is passed even when it is null, unlike the dislike, favorite and delete paths,
        // which skip their tweet event in that case.
        RxBus.getInstance().post(NamedFlag(tweetId, liked))
    }
}
