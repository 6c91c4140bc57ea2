/*
 * Adds draft-progress and composing columns to MY_RECORDINGS, fills them for locally saved
 * recordings, and creates the SMCompressControllerDBEntry table. All of this runs in one
 * transaction, so any SQLException undoes every change and is only logged.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.SMCompressControllerDBEntryDao;

import org.greenrobot.greendao.database.Database;

public class MigrationCompressController extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            addRecordingColumns(db);
            SMCompressControllerDBEntryDao.createTable(db, true);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper15", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }

    private void addRecordingColumns(Database db) {
        // The columns must exist before the updates below reference them.
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"SAVE_DRAFT_PROGRESS\" INTEGER;");
        db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"IS_COMPOSING\" Boolean;");
        // Recordings with IS_SAVE_LOCAL '1' and PUBLISH_TYPE 'public' become 'save'; the next two
        // updates mark each locally saved recording as at progress 100 and not composing.
        db.execSQL(" update MY_RECORDINGS set PUBLISH_TYPE = 'save' where PUBLISH_TYPE = 'public' and IS_SAVE_LOCAL = '1' ");
        db.execSQL(" update MY_RECORDINGS set SAVE_DRAFT_PROGRESS = '100' where IS_SAVE_LOCAL = '1' ");
        db.execSQL(" update MY_RECORDINGS set IS_COMPOSING = '0' where IS_SAVE_LOCAL = '1' ");
    }
}
