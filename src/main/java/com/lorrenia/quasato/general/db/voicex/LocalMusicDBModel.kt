/*
 * Table row in GeneralDatabase for one local music file, keyed by the file's path.
 */
package com.lorrenia.quasato.general.db.voicex

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.lorrenia.quasato.general.db.GeneralDatabase

/**
 * Because path is the primary key, saving the same path again overwrites that row instead of
 * adding a new one.
 */
@Table(database = GeneralDatabase::class)
data class LocalMusicDBModel(
    @PrimaryKey var path: String? = null,
    var title: String? = null,
    var duration: Long = 0,
    var artist: String? = null,
    var size: Long = 0,
    var addTime: Long = 0
) : BaseModel() {}
