package com.lorrenia.quasato.uploader.util

import com.raizlabs.android.dbflow.structure.b.a.c_2
import com.raizlabs.android.dbflow.structure.b.i
import com.raizlabs.android.dbflow.structure.b_2

class DeleteAllTransaction(private val collection: Collection<out Any>) : c_2 {
    override fun a(db: i) {
        for (item in collection) {
            (item as b_2).delete(db)
        }
    }
}
