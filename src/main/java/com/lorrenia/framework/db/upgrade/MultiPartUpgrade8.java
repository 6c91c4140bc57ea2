/*
 * Creates the multi-part entity table and adds eight columns to MY_RECORDINGS inside one
 * transaction, so all of these changes are kept or none are. migrate opens the transaction and
 * calls addRecordingColumns after the table exists; an SQLException is logged and not rethrown, so
 * migrate returns normally with everything rolled back.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.MuiltiPartDBEntityDao;

import org.greenrobot.greendao.database.Database;

class MultiPartUpgrade8 extends Migration {

    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            // Passing true creates the table only if it does not already exist.
            MuiltiPartDBEntityDao.createTable(db, true);
            addRecordingColumns(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper8", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }

    private void addRecordingColumns(Database db) {
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"IS_SAVE_LOCAL\" INTEGER;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"SONG_IMG_URL\" TEXT;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"RECORDING_FILE_SIZE\" INTEGER;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"LYRIC_URL\" TEXT;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"HOOK_START\" INTEGER;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"HOOK_END\" INTEGER;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"CREATE_AT\" INTEGER;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"IS_CLICKED_IN_DRAFTS\" INTEGER;");
    }
}
