/*
 * Adds seven columns to MY_RECORDINGS within one transaction; any SQLException, such as one from a
 * column that already exists, is logged and not rethrown, and all seven additions are rolled back
 * together.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

class MyRecordingsUpgrade4 extends Migration {

    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            // 增量升级数据库,增加字段名MY_RECORDINGS为表名
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"RESOLUTION\" TEXT;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"CAMERA_TYPE\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"TONE\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"BEAUTY\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"VIDEO_FILTER\" TEXT;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"AUTO_TUNE\" TEXT;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"AUDIO_EFFECT\" TEXT;");

            db.setTransactionSuccessful();// 设置事务处理成功，不设置导致回滚
        } catch (SQLException e) {
            // Logging here means migrate returns normally even though none of the columns is kept.
            Log.e("DBUpgradeHelper4", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }


}
