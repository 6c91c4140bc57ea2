package com.lorrenia.quasato.uploader.model

import android.content.Context
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager

/**
 * Where the slice uploader keeps its jobs: the "uploader" database, opened for the process that
 * the upload service runs in.
 */
object UploadStore {
    @JvmStatic
    fun init(context: Context) {
        FlowManager.init(FlowConfig.builder(context)
            .addDatabaseConfig(DatabaseConfig.builder(UploadDatabase::class.java).databaseName("uploader").build())
            .build())
    }
}
