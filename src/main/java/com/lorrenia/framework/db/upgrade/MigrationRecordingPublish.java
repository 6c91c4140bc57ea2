package com.lorrenia.framework.db.upgrade;

import org.greenrobot.greendao.database.Database;

class MigrationRecordingPublish extends Migration {
    @Override
    public void migrate(Database paramDatabase) {
        // Not wrapped in try. An SQL error propagates out of onUpgrade, and later steps do not
        // run.
        paramDatabase.beginTransaction();
        paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"PUBLISH_DES\" TEXT;");
        paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"PUBLISH_TYPE\" TEXT;");
        paramDatabase.setTransactionSuccessful();
        paramDatabase.endTransaction();
    }
}
