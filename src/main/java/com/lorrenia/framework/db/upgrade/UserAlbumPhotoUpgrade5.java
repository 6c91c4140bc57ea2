/*
 * Creates the table for UserAlbumPhotoLocalDao inside a transaction; passing true to createTable
 * skips creation when the table already exists, and an SQLException is logged rather than
 * rethrown.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.UserAlbumPhotoLocalDao;

import org.greenrobot.greendao.database.Database;

class UserAlbumPhotoUpgrade5 extends Migration {

    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            // 创建新表
            UserAlbumPhotoLocalDao.createTable(db, true);
            db.setTransactionSuccessful();// 设置事务处理成功，不设置导致回滚
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper5", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }


}
