package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationVoiceTimes extends Migration {
    @Override
    public void migrate(Database paramDatabase) {
        try {
            paramDatabase.beginTransaction();
            // The three columns are added together or not at all. A failure is logged, and later
            // migrations still run.
            paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VOICE_START_TIME\" INT;");
            paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VOICE_END_TIME\" INT;");
            paramDatabase.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"HAS_VOICE_FIRST_FEW_SENTENCES\" BOOLEAN;");
            paramDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper20", "onUpgrade", e);
        } finally {
            paramDatabase.endTransaction();
        }

    }
}
