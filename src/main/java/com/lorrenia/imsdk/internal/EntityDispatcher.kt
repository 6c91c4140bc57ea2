/*
 * Function object that hands the control entity captured at construction to a given client through
 * onControlReceived.
 */
package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.entity.ControlEntity

internal class EntityDispatcher(private val entity: ControlEntity) : (IMClient) -> Unit {

    override fun invoke(client: IMClient) {
        client.onControlReceived(entity)
    }
}
