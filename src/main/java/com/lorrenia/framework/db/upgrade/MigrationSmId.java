package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationSmId extends Migration {
    @Override
    public void migrate(Database paramDatabase) {
        try {
            paramDatabase.beginTransaction();
            // The HASHTAG drop shares this transaction, so it is undone if adding SM_ID fails.
            paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"SM_ID\" TEXT;");
            paramDatabase.execSQL("DROP TABLE IF EXISTS \"HASHTAG\"");
            paramDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper18", "onUpgrade", e);
        } finally {
            paramDatabase.endTransaction();
        }

    }
}
