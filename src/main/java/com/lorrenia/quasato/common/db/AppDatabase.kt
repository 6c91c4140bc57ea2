package com.lorrenia.quasato.common.db

import com.raizlabs.android.dbflow.annotation.Database

/**
 * The app's own DBFlow database ("app"): the records of self uploads live in it.
 */
@Database(version = 1)
object AppDatabase
