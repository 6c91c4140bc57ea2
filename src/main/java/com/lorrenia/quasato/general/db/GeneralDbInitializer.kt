/*
 * Sets up the DBFlow FlowManager with the generated database holder and opens GeneralDatabase
 * under the file name "general".
 */
package com.lorrenia.quasato.general.db

import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.config.generalGeneratedDatabaseHolder
import com.lorrenia.framework.App

/**
 * General 数据库初始化全部在这里处理
 */
object GeneralDbInitializer {
    @JvmStatic
    fun initDatabase() {
        // Must run before any query on PropsDBModel or LocalMusicDBModel, because both tables
        // belong to GeneralDatabase.
        FlowManager.init(FlowConfig.builder(App.INSTANCE).addDatabaseHolder(generalGeneratedDatabaseHolder::class.java).addDatabaseConfig(DatabaseConfig.builder(GeneralDatabase::class.java).databaseName("general").build()).build())
    }
}
