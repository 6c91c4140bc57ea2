/*
 * Function object that delivers the captured missive entity to a given client through
 * onMissiveReceived.
 */
package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.entity.MissiveEntity

internal class GiftEntityDispatcher(private val entity: MissiveEntity) : (IMClient) -> Unit {

    override fun invoke(client: IMClient) {
        client.onMissiveReceived(entity)
    }
}
