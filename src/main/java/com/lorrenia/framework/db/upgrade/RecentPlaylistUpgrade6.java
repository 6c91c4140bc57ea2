/*
 * Creates the table for RecentPlaylistDao in a transaction, passing true so an existing table is
 * left in place; an SQLException is logged, not rethrown, and the transaction rolls back.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.RecentPlaylistDao;

import org.greenrobot.greendao.database.Database;

class RecentPlaylistUpgrade6 extends Migration {

    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            RecentPlaylistDao.createTable(db, true);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper6", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }

}
