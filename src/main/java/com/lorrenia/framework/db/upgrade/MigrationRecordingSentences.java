/*
 * Adds five nullable integer columns to MY_RECORDINGS inside one transaction.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

class MigrationRecordingSentences extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"USER_SENTENCES\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VOICE_VOLUME\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"LYRIC_SENTENCES\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"MUSIC_VOLUME\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"DELAY_TIME\" INTEGER;");
            // Reached only when all five ALTERs succeed; if one fails, endTransaction also undoes
            // those before it, so the table never keeps only some of the columns, and the error is
            // only logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper11", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
