/*
 * Adds a TEXT column EXTRAS to MY_RECORDINGS, with NULL in existing rows; if the ALTER throws, for
 * example because the column exists, the error is logged, not rethrown, and nothing is committed.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class MyRecordingsExtrasUpgrade6 extends Migration {

    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            // 增量升级数据库,增加字段名MY_RECORDINGS为表名
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"EXTRAS\" TEXT;");
            db.setTransactionSuccessful();// 设置事务处理成功，不设置导致回滚
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper6", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }

}
