/*
 * Creates the SongDataEntity table through its DAO with ifNotExists true, inside a transaction
 * whose failure is logged under DBUpgradeHelper12 and rolled back instead of thrown.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.SongDataEntityDao;

import org.greenrobot.greendao.database.Database;

class MigrationSongData extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            SongDataEntityDao.createTable(db, true);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper12", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
