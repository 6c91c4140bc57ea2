/*
 * Supplies the shared KtvHttpClient instance as a function, so it can serve as a lazy initializer.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.quasato.ktv.network.KtvHttpClient

internal object ApiHolderInit : () -> KtvHttpClient {
    override fun invoke(): KtvHttpClient {
        return KtvHttpClient.instance
    }
}
