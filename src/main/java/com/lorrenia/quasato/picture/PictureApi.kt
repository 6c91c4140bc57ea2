/*
 * Turns picture actions (compliance status, dislike, favorite and like) into HTTP calls through a
 * lazily obtained HttpClient, and announces each outcome on the global RxBus. Each function
 * returns the request Observable with a doOnNext hook, so its events are posted only when a
 * response emits after someone subscribes. An error emits nothing and so posts nothing. The
 * favorite and compliance functions are thin boolean wrappers over one setter each.
 */
package com.lorrenia.quasato.picture

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import io.reactivex.Observable

// 图片相关API

val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().getApi() }

fun markPictureCompliant(imageId: String): Observable<EmptyResponse> {
    return setPictureCompliance(imageId, true)
}

fun clearPictureCompliance(imageId: String): Observable<EmptyResponse> {
    return setPictureCompliance(imageId, false)
}

fun setPictureCompliance(imageId: String, compliance: Boolean): Observable<EmptyResponse> {
    return httpClient.setPictureCommentStatus(imageId, compliance)
            .doOnNext {
                // 事件中的状态: compliance 为 true 时是 0, 否则是 1
                RxBus.getInstance().post(PictureCommentStatusEvent(imageId, if (compliance) 0 else 1))
            }
}

/**
 * dislike
 */
fun dislikePicture(imageId: String): Observable<EmptyResponse> {
    return httpClient.dislikeItem("image", imageId)
            .doOnNext {
                RxBus.getInstance().post(PictureDislikeEvent(imageId))
            }
}

/**
 * 收藏图片
 * @param imageId 图片ID
 *
 * @return empty response
 */
fun favoritePicture(imageId: String): Observable<EmptyResponse> {
    return setPictureFavorite(imageId, true)
}

/**
 * 取消收藏
 * @param imageId 图片ID
 *
 * @return empty response
 */
fun unfavoritePicture(imageId: String): Observable<EmptyResponse> {
    return setPictureFavorite(imageId, false)
}

/**
 * 点赞或取消点赞图片, 请求前后各发出一次事件
 */
fun likePicture(imageId: String, liked: Boolean): Observable<EmptyResponse> {
    // This event is posted as soon as likePicture is called, before any subscription, so it fires
    // even if the request never runs or fails. The completed=true event follows only when the
    // response emits.
    RxBus.getInstance().post(LikeEvent(imageId, liked, completed = false))
    return httpClient.unlikePicture(liked, imageId)
            .doOnNext {
                RxBus.getInstance().post(LikeEvent(imageId, liked, completed = true))
            }
}

private fun setPictureFavorite(imageId: String, favorite: Boolean): Observable<EmptyResponse> {
    return httpClient.favoritePicture(favorite, imageId)
            .doOnNext {
                RxBus.getInstance().post(PictureFavoriteEvent(imageId, favorite, true))
            }
}
