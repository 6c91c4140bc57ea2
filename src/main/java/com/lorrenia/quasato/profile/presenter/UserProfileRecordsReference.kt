/*
 * Adapts an API client into a function from user id to an Observable of ProductsBean; invoking it
 * calls the client's fetchUserProfileRecords with that id.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.profile.bean.ProductsBean
import io.reactivex.Observable

internal class UserProfileRecordsReference<out R : QuasatoApiClient>
(private val receiver: R) : (String) -> Observable<ProductsBean> {
    override fun invoke(uid: String): Observable<ProductsBean> {
        return requestUserProfileRecords(uid)
    }
    fun requestUserProfileRecords(uid: String) = receiver.fetchUserProfileRecords(uid)
}
