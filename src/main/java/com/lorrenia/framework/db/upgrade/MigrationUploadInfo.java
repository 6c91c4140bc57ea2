/*
 * Adds an UPLOAD_INFO_IN_JSON text column to MY_RECORDINGS, with NULL in existing rows; an
 * SQLException is logged and rolled back rather than ending the upgrade.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MigrationUploadInfo extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"UPLOAD_INFO_IN_JSON\" TEXT;");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper17", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }

    }
}
