package com.lorrenia.quasato.general.db

import com.raizlabs.android.dbflow.annotation.Database

/**
 * 通用的数据库都在这里
 */
@Database(version = 1)
object GeneralDatabase
