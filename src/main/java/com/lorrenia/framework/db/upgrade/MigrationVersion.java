/*
 * Adds a VERSION column of type INT, which SQLite treats as integer, to MY_RECORDINGS; as the last
 * step of onUpgrade's chain it runs for every stored version from 1 to 21.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationVersion extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VERSION\" INT;");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper21", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
