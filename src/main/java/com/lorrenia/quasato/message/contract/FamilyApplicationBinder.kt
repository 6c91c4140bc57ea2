/*
 * Plugs family application items into the generic list presenter, which fetches them from a new
 * MessageDataSource and maps each one through the given transform.
 */
package com.lorrenia.quasato.message.contract

import com.lorrenia.quasato.familylib.datasource.MessageDataSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.message.model.system.MessageFamilyApplicationModel

abstract class FamilyApplicationBinder(
    transform: (MessageFamilyApplicationModel) -> Any
) : ListPresenter<MessageFamilyApplicationModel, FamilyApplicationType>(
    MessageDataSource(), transform, null
) {
    /**
     * Tells the list presenter that FamilyApplicationType is the view class it drives.
     */
    override fun getViewClass() = FamilyApplicationType::class.java
}
