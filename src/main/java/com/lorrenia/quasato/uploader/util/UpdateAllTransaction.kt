/*
 * Runs as a DBFlow transaction that calls save on every element of the collection through the
 * given database wrapper; a non-BaseModel element makes the cast throw and stops the loop.
 */
package com.lorrenia.quasato.uploader.util

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction

class UpdateAllTransaction(private val collection: Collection<out Any>) : ITransaction {
    override fun execute(db: DatabaseWrapper) {
        for (item in collection) {
            (item as com.raizlabs.android.dbflow.structure.BaseModel).save(db)
        }
    }
}
