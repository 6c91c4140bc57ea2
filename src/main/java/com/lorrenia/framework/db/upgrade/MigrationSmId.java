/*
 * Adds an SM_ID text column to MY_RECORDINGS and drops the HASHTAG table if it exists.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationSmId extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"SM_ID\" TEXT;");
            db.execSQL("DROP TABLE IF EXISTS \"HASHTAG\"");
            // Both statements commit together: a failure in either undoes both, and the error is
            // only logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper18", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
