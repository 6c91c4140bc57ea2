/*
 * Names the columns of the props table as DBFlow Property objects, each typed by its value and
 * bound to PropsDBModel, for building query conditions. @JvmField lets Java read each one as a
 * plain static field, such as PropsDBModel_Table.propsId. Each string must match the column's name
 * in the table.
 */
package com.lorrenia.quasato.general.db.props

import com.raizlabs.android.dbflow.sql.language.property.Property

/**
 * The columns of the props table ([PropsDBModel]) for queries.
 */
object PropsDBModel_Table {
    @JvmField
    val propsId = Property<Long>(PropsDBModel::class.java, "propsId")

    @JvmField
    val name = Property<String>(PropsDBModel::class.java, "name")

    @JvmField
    val iconUrl = Property<String>(PropsDBModel::class.java, "iconUrl")

    @JvmField
    val pkgUrl = Property<String>(PropsDBModel::class.java, "pkgUrl")

    @JvmField
    val pkgLocalUrl = Property<String>(PropsDBModel::class.java, "pkgLocalUrl")

    @JvmField
    val isPkgDownloaded = Property<Boolean>(PropsDBModel::class.java, "isPkgDownloaded")

    @JvmField
    val updateTime = Property<Long>(PropsDBModel::class.java, "updateTime")
}
