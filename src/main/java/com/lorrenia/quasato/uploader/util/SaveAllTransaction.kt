/*
 * Runs as a DBFlow transaction that saves every element of the collection through the given
 * database wrapper; each element must be a BaseModel, or the cast throws and stops the loop.
 */
package com.lorrenia.quasato.uploader.util

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.BaseModel

class SaveAllTransaction(private val collection: Collection<out Any>) : ITransaction {
    override fun execute(db: DatabaseWrapper) {
        for (item in collection) {
            (item as BaseModel).save(db)
        }
    }

}
