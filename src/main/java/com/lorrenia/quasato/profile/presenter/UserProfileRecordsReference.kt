package com.lorrenia.quasato.profile.presenter

import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.profile.bean.ProductsBean
import io.reactivex.q

/**
 * Lets the client call be passed as a plain (String) function; invoke only delegates to
 * requestUserProfileRecords.
 */
internal class UserProfileRecordsReference<out R : QuasatoApiClient>
(private val receiver: R) : (String) -> q<ProductsBean> {
    override fun invoke(uid: String): q<ProductsBean> {
        return requestUserProfileRecords(uid)
    }
    fun requestUserProfileRecords(uid: String) = receiver.getUserProfileRecords(uid)
}
