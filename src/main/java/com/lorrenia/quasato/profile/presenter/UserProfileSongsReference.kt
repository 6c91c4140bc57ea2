/*
 * Turns an API client into a (String) -> Observable<ProductsBean> function; calling it forwards
 * the user id to the client's fetchUserProfileSongs.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.profile.bean.ProductsBean
import io.reactivex.Observable

internal class UserProfileSongsReference<out R : QuasatoApiClient>
(private val receiver: R) : (String) -> Observable<ProductsBean> {
    override fun invoke(uid: String): Observable<ProductsBean> {
        return requestUserProfileSongs(uid)
    }
    fun requestUserProfileSongs(uid: String) = receiver.fetchUserProfileSongs(uid)
}
