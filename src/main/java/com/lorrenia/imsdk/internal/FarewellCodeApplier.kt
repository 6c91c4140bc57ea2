/*
 * Function object that passes the farewell code of a captured control entity to the client's
 * onFarewell; the entity's content must be a FarewellContentEntity or the cast throws.
 */
package com.lorrenia.imsdk.internal

import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.content.FarewellContentEntity

internal class FarewellCodeApplier(
    private val entity: ControlEntity
) : (IMClient) -> Unit {

    override fun invoke(client: IMClient) {
        val code = (entity.content as FarewellContentEntity).code
        client.onFarewell(code.toInt())
    }
}
