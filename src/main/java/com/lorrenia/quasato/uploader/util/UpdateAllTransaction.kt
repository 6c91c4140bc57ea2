package com.lorrenia.quasato.uploader.util

import com.raizlabs.android.dbflow.structure.b.a.c_2
import com.raizlabs.android.dbflow.structure.b.i

class UpdateAllTransaction(private val collection: Collection<out Any>) : c_2 {
    override fun a(db: i) {
        for (item in collection) {
            (item as com.raizlabs.android.dbflow.structure.b_2).save(db)
        }
    }
}
