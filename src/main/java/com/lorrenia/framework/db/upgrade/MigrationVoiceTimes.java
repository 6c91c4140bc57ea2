/*
 * Adds VOICE_START_TIME and VOICE_END_TIME integer columns and a HAS_VOICE_FIRST_FEW_SENTENCES
 * boolean column to MY_RECORDINGS.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationVoiceTimes extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VOICE_START_TIME\" INT;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VOICE_END_TIME\" INT;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"HAS_VOICE_FIRST_FEW_SENTENCES\" BOOLEAN;");
            // Marks the three ALTERs for commit only after all of them ran; otherwise
            // endTransaction undoes them and the error is just logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper20", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
