package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationNoSingRate extends Migration {
    @Override
    public void migrate(Database paramDatabase) {
        try {
            paramDatabase.beginTransaction();
            // Existing rows get null. If the column already exists, the ADD fails and is logged
            // and rolled back.
            paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"NO_SING_RATE\" FLOAT;");
            paramDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper19", "onUpgrade", e);
        } finally {
            paramDatabase.endTransaction();
        }

    }
}
