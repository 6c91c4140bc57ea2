package com.lorrenia.quasato.uploader.model

import com.raizlabs.android.dbflow.annotation.Database

/**
 * The slice uploader's database ("uploader"): its upload jobs and their slices.
 */
@Database(version = 1)
class UploadDatabase
