/*
 * For each PhotoBean, copies its id and cloud url onto the given album photo, posts the photo's
 * local file to the bean's upload url, and re-emits the bean after the post emits.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.network.HttpClient
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.online.bean.PhotoBean
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class PhotoUploader constructor(private val photo: UserAlbum.UserAlbumPhoto) : Function<PhotoBean, Observable<PhotoBean>> {

    @Throws(Exception::class)
    override fun apply(it: PhotoBean): Observable<PhotoBean> {
        // These fields are written before the upload runs, so they stay set even if the upload
        // fails; the same album photo is overwritten for every bean passed in.
        photo.albumId = it.id.toString()
        photo.cloudUrl = it.cloudUrl
        // Pass the photo on once the upload has finished
        return HttpClient.postFileFromPath(it.uploadUrl.orEmpty(), photo.localPath.orEmpty())
                .compose(RxCache.passThroughTransformer())
                .flatMap({ _ -> Observable.just(it) }, true)
    }
}
