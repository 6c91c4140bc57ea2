/*
 * Creates the LatencyDBEntity table through its greenDAO DAO, skipping it if present; an
 * SQLException rolls the transaction back and is only logged, so onUpgrade keeps going.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.LatencyDBEntityDao;

import org.greenrobot.greendao.database.Database;

public class MigrationLatencyDb extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            LatencyDBEntityDao.createTable(db, true);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper14", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
