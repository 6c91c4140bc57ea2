/*
 * Creates the RequestMessageEntity table through its DAO, skipping it when present; an
 * SQLException is logged and rolled back rather than thrown, so later upgrade steps still run.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.RequestMessageEntityDao;

import org.greenrobot.greendao.database.Database;

class MigrationRequestMessage extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            RequestMessageEntityDao.createTable(db, true);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper10", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
