/*
 * Adds PUBLISH_DES and PUBLISH_TYPE text columns to MY_RECORDINGS in one transaction; with no
 * catch here, any SQL error propagates to onUpgrade.
 */
package com.lorrenia.framework.db.upgrade;

import org.greenrobot.greendao.database.Database;

class MigrationRecordingPublish extends Migration {
    @Override
    public void migrate(Database db) {
        db.beginTransaction();
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"PUBLISH_DES\" TEXT;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"PUBLISH_TYPE\" TEXT;");
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
