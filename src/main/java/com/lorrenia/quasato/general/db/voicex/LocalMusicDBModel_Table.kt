package com.lorrenia.quasato.general.db.voicex

import com.raizlabs.android.dbflow.sql.language.property.Property

/**
 * The columns of the local music table ([LocalMusicDBModel]) for queries.
 */
object LocalMusicDBModel_Table {
    @JvmField
    val path = Property<String>(LocalMusicDBModel::class.java, "path")
}
