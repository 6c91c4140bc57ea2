package com.quasato.lorrenia.capturelib.capture.draft

import com.raizlabs.android.dbflow.annotation.Database

/**
 * The capture library's database (named "capture" where the provider sets it up): the capture drafts.
 */
@Database(version = 1)
object CaptureDraftTable
