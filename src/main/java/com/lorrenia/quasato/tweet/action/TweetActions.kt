/*
 * Wraps each tweet action as a server request through the shared HTTP client and, once the server
 * answers, posts a matching event on RxBus so that screens holding the tweet can update. Each
 * setter returns the client's Observable with a doOnNext step attached, so the event is posted
 * only for an emitted response; a failed request emits an error and posts nothing. The one-word
 * functions fix the boolean and delegate to a setter, and TweetActions repeats them as members for
 * callers that need an object.
 */
package com.lorrenia.quasato.tweet.action

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.vocalinterface.event.VocalTweetsDeletedEvent
import io.reactivex.Observable

/**
 * Resolved on first access, so the application component must be ready before any action here
 * runs; every function in this file shares this one client.
 */
val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api }

fun enableTweetComments(tweetId: String): Observable<EmptyResponse> = setTweetComment(tweetId, true)

/**
 * Maps enable to the event code: true gives OPEN (0), false gives BLOCK_ALL (1). setTweetComment
 * uses the same mapping and event type with a different client endpoint, so listeners cannot tell
 * the two requests apart.
 */
fun setCommentStatus(tweetId: String, enable: Boolean): Observable<EmptyResponse> {
    return httpClient.setCommentStatus(tweetId, enable)
            .doOnNext {
                RxBus.getInstance().post(CommentStateEvent(tweetId, if (!enable) CommentStateEvent.BLOCK_ALL else CommentStateEvent.OPEN))
            }
}

fun enableComments(tweetId: String): Observable<EmptyResponse> = setCommentStatus(tweetId, true)

fun disableComments(tweetId: String): Observable<EmptyResponse> = setCommentStatus(tweetId, false)

fun disableTweetComments(tweetId: String): Observable<EmptyResponse> = setTweetComment(tweetId, false)

/**
 * Sends through setTweetCommentStatus rather than setCommentStatus; enableTweetComments and
 * disableTweetComments route here, while enableComments and disableComments route to
 * setCommentStatus.
 */
fun setTweetComment(tweetId: String, enable: Boolean): Observable<EmptyResponse> {
    return httpClient.setTweetCommentStatus(tweetId, enable)
            .doOnNext {
                RxBus.getInstance().post(CommentStateEvent(tweetId, if (!enable) CommentStateEvent.BLOCK_ALL else CommentStateEvent.OPEN))
            }
}

fun makeTweetPublic(tweetId: String): Observable<EmptyResponse> = setTweetVisibility(tweetId, true)

fun makeTweetPrivate(tweetId: String): Observable<EmptyResponse> = setTweetVisibility(tweetId, false)

/**
 * visible true posts VISIBILITY_PUBLIC (0) and false posts VISIBILITY_SELF (1); the request goes
 * out as setTweetPublic with the same flag.
 */
fun setTweetVisibility(tweetId: String, visible: Boolean): Observable<EmptyResponse> {
    return httpClient.setTweetPublic(tweetId, visible)
            .doOnNext {
                RxBus.getInstance().post(VisibilityEvent(tweetId, if (visible) VisibilityEvent.VISIBILITY_PUBLIC else VisibilityEvent.VISIBILITY_SELF))
            }
}

fun setPinState(tweetId: String, pinned: Boolean): Observable<EmptyResponse> {
    return httpClient.pinOrUnpinTweet(tweetId, pinned)
            .doOnNext {
                RxBus.getInstance().post(PinStateEvent(tweetId, pinned))
            }
}

/**
 * The liked flag is passed unchanged to the client's unlikeTweet call, and the bus receives a
 * NamedFlag carrying the tweet id and that flag rather than a dedicated like event.
 */
fun setLikeState(tweetId: String, liked: Boolean): Observable<EmptyResponse> {
    return httpClient.unlikeTweet(tweetId, liked)
            .doOnNext {
                RxBus.getInstance().post(NamedFlag(tweetId, liked))
            }
}

/**
 * Private, so outside code changes favorites only through favoriteTweet and unfavoriteTweet.
 */
private fun setFavoriteState(tweetId: String, favorite: Boolean): Observable<EmptyResponse> {
    return httpClient.favoriteTweet(tweetId, favorite)
            .doOnNext {
                RxBus.getInstance().post(FavoriteStateEvent(tweetId, favorite))
            }
}

fun favoriteTweet(tweetId: String): Observable<EmptyResponse> = setFavoriteState(tweetId, true)

fun unfavoriteTweet(tweetId: String): Observable<EmptyResponse> = setFavoriteState(tweetId, false)

fun pinTweet(tweetId: String): Observable<EmptyResponse> = setPinState(tweetId, true)

fun unpinTweet(tweetId: String): Observable<EmptyResponse> = setPinState(tweetId, false)

fun likeTweet(tweetId: String): Observable<EmptyResponse> = setLikeState(tweetId, true)

fun unlikeTweet(tweetId: String): Observable<EmptyResponse> = setLikeState(tweetId, false)

fun deleteTweet(tweetId: String): Observable<EmptyResponse> {
    return httpClient.deleteTweet(tweetId)
            .doOnNext {
                RxBus.getInstance().post(TweetDeletedEvent(tweetId))
            }
}

/**
 * Sends all ids in one request and, on success, posts a single VocalTweetsDeletedEvent with the
 * whole list instead of one TweetDeletedEvent per id.
 */
fun deleteVocalTweets(tweetIds: List<String>): Observable<EmptyResponse> {
    return httpClient.deleteVocalTweets(tweetIds)
            .doOnNext {
                RxBus.getInstance().post(VocalTweetsDeletedEvent(tweetIds))
            }
}

/**
 * reason is passed through to the server unchanged; on each response a toast with the
 * trend_close_recording_tips string is shown before TweetDislikedEvent is posted.
 */
fun dislikeTweet(tweetId: String, reason: Int): Observable<EmptyResponse> {
    return httpClient.dislikeTweet(tweetId, reason)
            .doOnNext {
                showToast(ResourceUtils.getString(R.string.trend_close_recording_tips))
                RxBus.getInstance().post(TweetDislikedEvent(tweetId))
            }
}

/**
 * The actions above under the names that the share presenters and the like button call them by
 * (`TweetActions.pinTweet(id)` ...); the multi-delete is the vocal tweets' batch request.
 */
object TweetActions {
    fun pinTweet(tweetId: String) = com.lorrenia.quasato.tweet.action.pinTweet(tweetId)
    fun unpinTweet(tweetId: String) = com.lorrenia.quasato.tweet.action.unpinTweet(tweetId)
    fun enableComments(tweetId: String) = com.lorrenia.quasato.tweet.action.enableComments(tweetId)
    fun disableComments(tweetId: String) = com.lorrenia.quasato.tweet.action.disableComments(tweetId)
    fun enableTweetComments(tweetId: String) = com.lorrenia.quasato.tweet.action.enableTweetComments(tweetId)
    fun disableTweetComments(tweetId: String) = com.lorrenia.quasato.tweet.action.disableTweetComments(tweetId)
    /**
     * Named after the client call, but delegates to makeTweetPublic and makeTweetPrivate, which
     * also post VisibilityEvent.
     */
    fun setTweetPublic(tweetId: String) = makeTweetPublic(tweetId)
    fun setTweetPrivate(tweetId: String) = makeTweetPrivate(tweetId)
    fun setLikeState(tweetId: String, liked: Boolean) = com.lorrenia.quasato.tweet.action.setLikeState(tweetId, liked)
    fun favoriteTweet(tweetId: String) = com.lorrenia.quasato.tweet.action.favoriteTweet(tweetId)
    fun unfavoriteTweet(tweetId: String) = com.lorrenia.quasato.tweet.action.unfavoriteTweet(tweetId)
    fun deleteTweet(tweetId: String) = com.lorrenia.quasato.tweet.action.deleteTweet(tweetId)
    /**
     * Unlike deleteTweet, this posts VocalTweetsDeletedEvent, so a screen that observes only
     * TweetDeletedEvent will not react to this batch delete.
     */
    fun deleteTweets(tweetIds: List<String>) = deleteVocalTweets(tweetIds)
    fun dislikeTweet(tweetId: String, reason: Int) = com.lorrenia.quasato.tweet.action.dislikeTweet(tweetId, reason)
}
